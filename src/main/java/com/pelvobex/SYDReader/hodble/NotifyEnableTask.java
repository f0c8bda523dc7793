/*
 * Turns on indication for the device's notify characteristic on the given gatt, then posts
 * VerifyTask on the same handler 10 ms later, so verification always follows this step.
 */
package com.pelvobex.SYDReader.hodble;

import android.bluetooth.BluetoothGatt;

final class NotifyEnableTask implements Runnable {
    final BleGattCallback gattCallback;
    private final BluetoothGatt gatt;

    NotifyEnableTask(BleGattCallback callback, BluetoothGatt gatt) {
        super();
        this.gattCallback = callback;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        this.gattCallback.bleDevice.setCharacteristicIndiacation(this.gatt, this.gattCallback.bleDevice.mNotifyCharacteristic, true);
        this.gattCallback.bleDevice.mVerifyHandler.postDelayed(new VerifyTask(this), 10L);
    }
}
