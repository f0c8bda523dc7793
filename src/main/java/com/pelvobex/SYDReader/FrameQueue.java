package com.pelvobex.SYDReader;

import android.os.SystemClock;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Received bytes waiting to be read as reader frames (0x04, length, ..., 0x06). Bytes beyond its
 * 4096-byte capacity are dropped.
 */
final class FrameQueue {
	private final ArrayBlockingQueue<Byte> bytes = new ArrayBlockingQueue<>(4096);

	void offer(byte b) {
		bytes.offer(b);
	}

	void clear() {
		bytes.clear();
	}

	/**
	 * Waits up to timeoutMillis for one whole frame, skipping bytes before its 0x04; copies it into
	 * buf and returns its length, or 0 on timeout or a frame longer than buf.
	 */
	int take(byte[] buf, int timeoutMillis) {
		long end = SystemClock.uptimeMillis() + timeoutMillis;
		int pos = 0;
		int frameLen = 0;
		try {
			while (true) {
				Byte b = bytes.poll(Math.max(0, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
				if (b == null || pos == buf.length) {
					return 0;
				}
				if (pos == 0 && b != 0x04) {
					continue;
				}
				buf[pos++] = b;
				if (pos == 3) {
					frameLen = ((buf[1] & 0xFF) | ((buf[2] & 0xFF) << 8)) + 4;
				} else if (pos > 3 && pos == frameLen) {
					return pos;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
	}
}
