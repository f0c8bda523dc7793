package com.pelvobex.mid;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * Reads from the bulk IN endpoint of an opened USB reader.
 */
public final class HodUsb {

	private static UsbDeviceConnection connection;
	private static UsbEndpoint endpointIn;

	/**
	 * Sets the connection and bulk IN endpoint that read uses; null detaches.
	 */
	public static synchronized void open(UsbDeviceConnection conn, UsbEndpoint in) {
		connection = conn;
		endpointIn = in;
	}

	/**
	 * Reads at most buf.length bytes; returns the count, or -1 when nothing is open or no data came
	 * within 100 ms.
	 */
	public static int read(byte[] buf) {
		UsbDeviceConnection conn;
		UsbEndpoint in;
		synchronized (HodUsb.class) {
			conn = connection;
			in = endpointIn;
		}
		if (conn == null || in == null) {
			return -1;
		}
		return conn.bulkTransfer(in, buf, buf.length, 100);
	}
}
