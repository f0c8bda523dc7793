package com.pelvobex.mid;

import com.pelvobex.mid.device.BaseDevice;
import com.pelvobex.mid.device.DeviceHandle;
import com.pelvobex.mid.device.DeviceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the devices by handle (one instance).
 */
public final class DeviceManager {

	private static final DeviceManager instance = new DeviceManager();

	private final Map<Integer, BaseDevice> devices = new HashMap<Integer, BaseDevice>();
	private DeviceHandle selected;

	private DeviceManager() {
	}

	public static DeviceManager getInstance() {
		return instance;
	}

	public synchronized void selectDevice(int handle, DeviceProvider device) {
		devices.put(handle, (BaseDevice) device);
		selected = new DeviceHandle(handle);
	}

	/**
	 * The device kept under handle, or null.
	 */
	public synchronized BaseDevice findDevice(int handle) {
		return devices.get(handle);
	}

	/**
	 * The handle of the selected device, or null when none was selected.
	 */
	public synchronized DeviceHandle findDeviceHandle() {
		return selected;
	}

	/**
	 * True when the device under handle exists and its channel is connected.
	 */
	public synchronized boolean connect(int handle) {
		BaseDevice dev = devices.get(handle);
		return dev != null && dev.isConnected();
	}
}
