package com.pelvobex.mid.device;

/**
 * Handle under which DeviceManager keeps a device.
 */
public final class DeviceHandle {

	private final int handle;

	public DeviceHandle(int handle) {
		this.handle = handle;
	}

	public int getHandle() {
		return handle;
	}
}
