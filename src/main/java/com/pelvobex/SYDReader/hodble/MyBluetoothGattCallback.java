/*
 * A GATT callback in which every override is empty, so an instance by itself ignores connection,
 * discovery, read, write, notification, MTU and RSSI events; BleDevice holds its GATT callback
 * under this type, and any handling comes from a subclass overriding these methods.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class MyBluetoothGattCallback extends BluetoothGattCallback
{
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			int status) {

	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			int status) {

	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor,
			int status) {}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		}

	/**
	 * Notifications are dropped here unless a subclass overrides this method.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

	}
}
