package com.pelvobex.SYDReader.hodble;

/**
 * Runs after notifications were enabled: reports 1 (ready) while the link still has both
 * characteristics, else 2.
 */
final class VerifyTask implements Runnable {
	final NotifyEnableTask task;

	VerifyTask(NotifyEnableTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		BleDevice device = this.task.gattCallback.bleDevice;
		boolean ready;
		synchronized (device) {
			ready = device.mGatt != null && device.mWriteCharacteristic != null && device.mNotifyCharacteristic != null;
		}
		if (device.mDeviceCallback != null) {
			device.mDeviceCallback.onDeviceStateChange(ready ? 1 : 2);
		}
	}
}
