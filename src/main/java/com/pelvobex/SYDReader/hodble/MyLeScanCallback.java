/*
 * An LE scan callback whose onLeScan does nothing, so scan results are ignored unless a subclass
 * overrides it.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

	}
}
