package com.pelvobex.SYDReader;

import java.io.IOException;

/**
 * Reads the client's Bluetooth socket into its receive buffer. Each time a whole reader frame
 * (0x04, length, ..., 0x06) has come in, the client's listener is told. A read failure ends the
 * thread; unless the client is closing the link on purpose, it is reported as lost.
 */
final class BluetoothReceiveThread extends Thread {
	final BluetoothClient client;

	BluetoothReceiveThread(BluetoothClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		FrameTracker frames = new FrameTracker();
		try {
			while (true) {
				int n = client.inputStream.read(buffer);
				if (n < 0) {
					throw new IOException("end of stream");
				}
				for (int i = 0; i < n; i++) {
					byte b = buffer[i];
					client.pushRxByte(b);
					if (frames.feed(b) && client.mListener != null) {
						client.mListener.OnRecUsbData();
					}
				}
			}
		} catch (Exception e) {
			if (client.isClosing) {
				client.clearClosingFlag();
			} else {
				client.onConnectionLost();
			}
		}
	}
}
