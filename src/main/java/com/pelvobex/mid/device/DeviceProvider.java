package com.pelvobex.mid.device;

import com.pelvobex.mid.DeviceManager;

/**
 * A device that makes itself known to DeviceManager.
 */
public abstract class DeviceProvider {

	/**
	 * Registers this device under handle and makes it the selected one.
	 */
	protected void selectDevice(int handle) {
		DeviceManager.getInstance().selectDevice(handle, this);
	}
}
