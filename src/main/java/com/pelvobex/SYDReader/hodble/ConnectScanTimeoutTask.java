/*
 * Runs when the scan period for a connection ends. When a target address is set, no GATT
 * connection exists and a listener is registered, it searches mDevList for that address and
 * reports state 16 if the scan never saw it. It stops the scan in every case.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothDevice;

import java.util.Iterator;
import java.util.TimerTask;

final class ConnectScanTimeoutTask extends TimerTask {
    final BleDevice device;

    ConnectScanTimeoutTask(BleDevice bleDevice) {
        super();
        this.device = bleDevice;
    }

    @Override
    public final void run() {
        synchronized (this) {
            // A target address must be longer than one character to count as set.
            int addressLength = this.device.mDevAddress.length();
            if (addressLength > 1 && this.device.mGatt == null && this.device.mDeviceCallback != null) {
                boolean found = false;

                Iterator iterator = this.device.mDevList.iterator();
                while (iterator.hasNext()) {
                    BluetoothDevice dev = (BluetoothDevice) iterator.next();
                    if (dev.getAddress().equals(this.device.mDevAddress)) {
                        found = true;
                        break;
                    }
                }

                // The target device was never seen during the scan
                if (!found && this.device.mDeviceCallback != null) {
                    this.device.mDeviceCallback.onDeviceStateChange(16);
                }
            }
        }

        // The scan is stopped outside the lock, whether or not the checks above ran.
        this.device.stopScanImpl();
    }
}
