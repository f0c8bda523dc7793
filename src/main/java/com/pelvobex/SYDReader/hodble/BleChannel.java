package com.pelvobex.SYDReader.hodble;

/**
 * The channel of one BleDevice, made when the device is initialized.
 */
public class BleChannel {
	final BleDevice device;

	BleChannel(BleDevice device) {
		this.device = device;
	}
}
