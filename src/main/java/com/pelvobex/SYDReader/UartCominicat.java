package com.pelvobex.SYDReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A reader on a serial port (a device file such as /dev/ttyS1, already set to the reader's
 * speed). A receive thread reads one whole frame (0x04, length, ..., 0x06), queues it, tells the
 * listener and ends; openDevice starts the first, startRecvThread_uart each further one.
 */
public class UartCominicat {
	private final String devicePath;
	private FileInputStream input;
	private FileOutputStream output;
	private volatile CommandListener listener;
	private final FrameQueue rxQueue = new FrameQueue();

	public UartCominicat(String devicePath) {
		this.devicePath = devicePath;
	}

	public boolean openDevice() {
		try {
			closeDevice();
			input = new FileInputStream(devicePath);
			output = new FileOutputStream(devicePath);
			rxQueue.clear();
			startRecvThread_uart();
			return true;
		} catch (IOException e) {
			Logger.error("UartCominicat", "open " + devicePath + " failed: " + e);
			closeDevice();
			return false;
		}
	}

	public void closeDevice() {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		input = null;
		output = null;
	}

	public void setmListener(CommandListener listener) {
		this.listener = listener;
	}

	public boolean send(byte[] buf, int offset, int len) {
		try {
			output.write(buf, offset, len);
			output.flush();
			return true;
		} catch (Exception e) {
			Logger.error("UartCominicat", "send failed: " + e);
			return false;
		}
	}

	/**
	 * The next whole frame received, within timeoutMillis; returns its length, 0 if none came.
	 */
	public int recvServer(byte[] buf, int timeoutMillis) {
		return rxQueue.take(buf, timeoutMillis);
	}

	public void startRecvThread_uart() {
		final FileInputStream in = input;
		if (in == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				FrameTracker frames = new FrameTracker();
				try {
					while (true) {
						int b = in.read();
						if (b < 0) {
							return;
						}
						rxQueue.offer((byte) b);
						if (frames.feed((byte) b)) {
							CommandListener l = listener;
							if (l != null) {
								l.OnRecUsbData();
							}
							return;
						}
					}
				} catch (IOException e) {
					Logger.error("UartCominicat", "receive failed: " + e);
				}
			}
		}).start();
	}
}
