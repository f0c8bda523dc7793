package com.pelvobex.SYDReader;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.pelvobex.mid.HodUsb;

/**
 * A reader on the USB host port, reached through an opened connection and its bulk endpoints.
 * usbVersion picks how the receive thread reads: 1 through HodUsb, 0 through ftDriver (a reader
 * behind an FTDI serial chip). The thread queues each whole frame (offerUsbBuf) and tells the
 * listener; recvServer reads the frames back.
 */
public class UsbHost {
	static int usbVersion = 1;

	final FtDriver ftDriver;
	volatile boolean closing = false;
	boolean frameStarted = false;
	int counter = 0;
	byte[] header = new byte[3];
	volatile CommandListener listener;

	private final UsbDeviceConnection connection;
	private final UsbEndpoint endpointOut;
	private final FrameQueue rxQueue = new FrameQueue();

	public UsbHost(UsbDeviceConnection connection, UsbEndpoint endpointIn, UsbEndpoint endpointOut, int version) {
		this.connection = connection;
		this.endpointOut = endpointOut;
		usbVersion = version;
		if (version == 1) {
			HodUsb.open(connection, endpointIn);
			ftDriver = null;
		} else {
			ftDriver = new FtDriver(connection, endpointIn);
		}
		new UsbReceiveThread(this).start();
	}

	public void setmListener(CommandListener listener) {
		this.listener = listener;
	}

	void initReceive() {
		rxQueue.clear();
		frameStarted = false;
		counter = 0;
	}

	void offerUsbBuf(byte b) {
		rxQueue.offer(b);
	}

	/**
	 * The next whole frame received, within timeoutMillis; returns its length, 0 if none came.
	 */
	public int recvServer(byte[] buf, int timeoutMillis) {
		return rxQueue.take(buf, timeoutMillis);
	}

	public boolean send(byte[] buf, int offset, int len) {
		if (closing) {
			return false;
		}
		return connection.bulkTransfer(endpointOut, buf, offset, len, 3000) == len;
	}

	public void close() {
		closing = true;
		if (usbVersion == 1) {
			HodUsb.open(null, null);
		}
		connection.close();
	}

	/**
	 * Reads an FTDI serial chip: every bulk packet it sends starts with two modem status bytes,
	 * which are dropped.
	 */
	static final class FtDriver {
		private final UsbDeviceConnection connection;
		private final UsbEndpoint endpointIn;

		FtDriver(UsbDeviceConnection connection, UsbEndpoint endpointIn) {
			this.connection = connection;
			this.endpointIn = endpointIn;
		}

		/**
		 * Returns the count of data bytes put into buf, 0 when none came within 100 ms.
		 */
		int read(byte[] buf) {
			byte[] packet = new byte[endpointIn.getMaxPacketSize()];
			int n = connection.bulkTransfer(endpointIn, packet, packet.length, 100);
			if (n <= 2) {
				return 0;
			}
			int len = Math.min(n - 2, buf.length);
			System.arraycopy(packet, 2, buf, 0, len);
			return len;
		}
	}
}
