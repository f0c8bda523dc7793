package com.pelvobex.SYDReader;

/**
 * Follows received bytes through reader frames (0x04, length (2 bytes, low first), ..., 0x06).
 */
final class FrameTracker {
	// Bytes of the current frame seen so far (0: waiting for 0x04), and its whole length
	private int seen = 0;
	private int lenLow = 0;
	private int frameLen = 0;

	/**
	 * Takes the next byte; true when it ends a whole frame with 0x06.
	 */
	boolean feed(byte b) {
		if (seen == 0) {
			if (b == 0x04) {
				seen = 1;
			}
			return false;
		}
		seen++;
		if (seen == 2) {
			lenLow = b & 0xFF;
		} else if (seen == 3) {
			frameLen = (lenLow | ((b & 0xFF) << 8)) + 4;
		} else if (seen == frameLen) {
			seen = 0;
			return b == 0x06;
		}
		return false;
	}
}
