/*
 * Base for devices that own a channel and a replaceable Transport. createDevice detaches any
 * previous transport, creates the given class by reflection and attaches it to getChannel(). The
 * readiness and connection checks ask the channel.
 */
package com.pelvobex.mid.device;

import com.pelvobex.mid.link.channel.ChannelStatus;
import com.pelvobex.mid.transport.Transport;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDevice extends DeviceProvider {

	/**
	 * Hashes "1" followed by the id. For example, "AB" hashes the string "1AB"; selectDevice(name)
	 * uses this.
	 */
	public static int hashOf(String id) {
		return (new StringBuilder(String.valueOf(Integer.toHexString(1)))).append(id).toString().hashCode();
	}
	
	/**
	 * 创建蓝牙传输层设备
	 * @param cls
	 * @return
	 */
	public final int createDevice(Class cls) {
		if (null != device) {
			device.detach();
		}
		try {
			// cls must implement Transport and have an accessible no-argument constructor,
			// otherwise -1 is returned.
			device = (Transport) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		device.attach(getChannel());
		return 0;
	}

	private AtomicBoolean opened = new AtomicBoolean(false);
	
	protected final void selectDevice(String name) {
		super.selectDevice(hashOf(name));
	}

	/**
	 * 蓝牙是否处于就绪状态
	 * @return
	 */
	public final boolean isReady() {
		return getChannel().isReady();
	}
	/**
	 * 蓝牙的通道
	 * @return
	 */
	public abstract ChannelStatus getChannel();
	/**
	 * 蓝牙的连接状态
	 * @return
	 */
	public final boolean isConnected() {
		return getChannel().isConnected();
	}
	
	private Transport device; //传输层的设备对象
	/**
	 * 获取传输层设备对象
	 * @return
	 */
	public final Transport getDevice () {
		return device;
	}
	
}
