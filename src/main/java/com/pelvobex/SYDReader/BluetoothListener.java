/*
 * Callbacks of one discovery: each device as found, then its end.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothDevice;

/**
 * Told what BluetoothClient.startDiscovery finds.
 */
public interface BluetoothListener {
	void onDeviceFound(BluetoothDevice device);

	void onDiscoveryFinished();
}
