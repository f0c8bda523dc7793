package com.pelvobex.SYDReader;

import com.pelvobex.Protocol.Crc16;
import com.pelvobex.Protocol.FrameCodec;

/**
 * The reader's frames as they travel after the eight 0x55 sync bytes:
 * 0x04, length (2 bytes, low first, = data length + 5), 0x00, main command, sub command, data,
 * CRC16 (2 bytes, low first, over the length bytes up to the last data byte), 0x06.
 */
public final class FrameEncoder {
	private static final byte STX = 0x04;
	private static final byte ETX = 0x06;
	private static final byte RELAY_MAIN_CMD = 0x0D;
	private static final byte RELAY_SUB_CMD = 0x01;

	/**
	 * Checks the frame in[0..inLen) and copies its data bytes into out, their count into
	 * outLen[0]. Returns 0, or -1 for a bad header, -2 for a bad ender, -3 for a length that does
	 * not match (or does not fit out), -4 for a bad CRC.
	 */
	public static int decode(byte[] in, int inLen, byte[] out, int[] outLen) {
		if (inLen < 9 || in[0] != STX) {
			return -1;
		}
		if (in[inLen - 1] != ETX) {
			return -2;
		}
		int len = (in[1] & 0xFF) | ((in[2] & 0xFF) << 8);
		if (inLen != len + 4 || len - 5 > out.length) {
			return -3;
		}
		char crc = Crc16.crc16(in, 1, len);
		if (in[inLen - 3] != (byte) (crc & 0xFF) || in[inLen - 2] != (byte) ((crc >> 8) & 0xFF)) {
			return -4;
		}
		System.arraycopy(in, 6, out, 0, len - 5);
		outLen[0] = len - 5;
		return 0;
	}

	/**
	 * Wraps the reader command frame[0..len) (a 0x7E ... 0x7F frame) as the data of a relay frame
	 * (main 0x0D, sub 0x01) with its sync bytes, into out; returns the length written.
	 */
	public static int encode(byte[] frame, int len, byte[] out) {
		return FrameCodec.buildSyncFrame(RELAY_MAIN_CMD, RELAY_SUB_CMD, frame, len, out);
	}
}
