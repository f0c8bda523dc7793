package com.pelvobex.SYDReader.hodble;

/**
 * Receives what a BleDevice reports.
 */
public interface BLEDeviceCallback {
	/**
	 * state: 1 connected and ready, 2 link failed or lost, 3 disconnected, 11 BLE not supported,
	 * 12 Bluetooth off, 13 scan started, 14 scan failed to start, 15 scan stopped, 16 target not
	 * found by the scan, 17 busy with a command, 18 write failed, 19 no reply in time, 20 reply
	 * not valid.
	 */
	void onDeviceStateChange(int state);

	/**
	 * A device seen by the scan for the first time; level 1 (strongest) to 4 (weakest).
	 */
	void onDiscoverDevice(String type, String name, String address, int level);
}
