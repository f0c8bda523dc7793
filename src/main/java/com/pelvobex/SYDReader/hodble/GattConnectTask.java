/*
 * Runs on the UI thread for BleDevice.connect2: it stops any scan and opens a GATT link to the
 * given device. The link is stored in bleDevice.mGatt only when no link is stored yet and a target
 * address is still set. A link that cannot be stored is disconnected and closed at once, and a
 * failed connectGatt reports state 2 and tears down the device's link.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

final class GattConnectTask implements Runnable
{
	final BleDevice bleDevice;

	private final BluetoothDevice btDevice;

	GattConnectTask(BleDevice bleDevice, BluetoothDevice btDevice)
	{
		this.bleDevice = bleDevice;
		this.btDevice = btDevice;
	}

	@Override
	public final void run()
	{
		bleDevice.stopScanImpl();
		if (bleDevice.mBluetoothGattCallback == null)
		{
			return;
		}
		BluetoothGatt gatt = btDevice.connectGatt(bleDevice.mContext, false, bleDevice.mBluetoothGattCallback);
		if (gatt != null && bleDevice.mGatt == null)
		{

			synchronized (this)
			{
				// An address of 1 character or less means the target was dropped in the meantime,
				// so the new link is closed.
				if (bleDevice.mDevAddress.length() > 1)
				{
					bleDevice.mGatt = gatt;
					if (bleDevice.mIsDebug)
						Log.i(BleDevice.TAG, new StringBuilder("call connectGatt() success, devAddr = ")
								.append(bleDevice.mDevAddress).toString());

				}
				else
				{
					gatt.disconnect();
					gatt.close();
				}
			}
			return;
		}
		if (gatt != null)
		{
			// Another link was stored meanwhile: this one is closed and the stored one kept.
			gatt.disconnect();
			gatt.close();
			return;
		}
		synchronized (this)
		{
			if (bleDevice.mDeviceCallback != null)
				bleDevice.mDeviceCallback.onDeviceStateChange(2);
		}
		bleDevice.processDisconnect();
		if (bleDevice.mIsDebug)
		{
			Log.i(BleDevice.TAG, (new StringBuilder("call connectGatt() failed, devAddr = ")).append(
					bleDevice.mDevAddress).toString());
		}
	}
}
