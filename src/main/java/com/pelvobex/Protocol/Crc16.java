/*
 * Computes a CRC-16 with polynomial 0x1021 and start value 0 over Data[offset, offset+length),
 * folding in each byte high nibble first through a 16-entry lookup table.
 */
package com.pelvobex.Protocol;

public final class Crc16 {
	public static char crc16(final byte Data[], int offset, int length) {
		char crc_value = 0;
		int i;

		for (i=offset; i<length+offset; i++) {
			crc_value = (char) ((crc_value << 4) ^ crc_table[(crc_value >> 12) ^ (Data[i] >> 4) & 0x0f]);
			crc_value = (char) ((crc_value << 4) ^ crc_table[(crc_value >> 12) ^ (Data[i]) & 0x0f]);
		}

		return crc_value;
	}

	private static char []crc_table = {
		0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50A5, 0x60C6, 0x70E7,
		0x8108, 0x9129, 0xA14A, 0xB16B, 0xC18C, 0xD1AD, 0xE1CE, 0xF1EF
	};
}
