package com.pelvobex.SYDReader.hodble;

/**
 * Ends the scan that BleDevice.scan started.
 */
final class ScanTimeoutTask implements Runnable {
	final BleDevice device;

	ScanTimeoutTask(BleDevice device) {
		this.device = device;
	}

	@Override
	public final void run() {
		this.device.stopScanImpl();
	}
}
