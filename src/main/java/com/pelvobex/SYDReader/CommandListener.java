package com.pelvobex.SYDReader;

/**
 * Told when a complete frame has arrived: from the platform server (OnRecServerData) or from the
 * reader over USB, Bluetooth, UART or BLE (OnRecUsbData).
 */
public interface CommandListener {
    void OnRecServerData();

    void OnRecUsbData();
}
