/*
 * Routes three adapter broadcasts to a BluetoothClient: found devices and discovery end go to its
 * discovery listener, and Bluetooth turning off ends its link.
 */
package com.pelvobex.SYDReader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the discovery broadcasts on to the client's BluetoothListener, and drops the client's
 * link when Bluetooth is switched off.
 */
final class BluetoothDiscoveryReceiver extends BroadcastReceiver {
	final BluetoothClient client;

	BluetoothDiscoveryReceiver(BluetoothClient client) {
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read once per broadcast; when null, found devices and discovery end reach nobody.
		BluetoothListener listener = client.discoveryListener;
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (listener != null && device != null) {
				listener.onDeviceFound(device);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			if (listener != null) {
				listener.onDiscoveryFinished();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			// Only a live link the client is not closing on purpose is reported lost, so a
			// deliberate close stays quiet; other adapter states are ignored.
			if (state == BluetoothAdapter.STATE_OFF && client.isConnected() && !client.isClosing) {
				client.onConnectionLost();
			}
		}
	}
}
