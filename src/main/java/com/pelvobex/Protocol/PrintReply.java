package com.pelvobex.Protocol;

/**
 * Replies of the printer commands (0601 status, 0605 density, 060B text, 0608 bitmap): each
 * returns the reply's status byte, 0 when the printer accepted the command, else the printer's
 * error code (0x61 bad parameter, 0x62 out of paper, 0x63 low voltage, 0x64 overheated, 0x65
 * motor fault, 0x66 busy, 0x67 timeout, 0x68 buffer overflow, 0x69 bad format, 0x6F unknown).
 */
public final class PrintReply {
	public static int parseStatus(byte[] reply) {
		return reply[0] & 0xFF;
	}

	public static int parseDensity(byte[] reply) {
		return reply[0] & 0xFF;
	}

	public static int parseExtend(byte[] reply) {
		return reply[0] & 0xFF;
	}

	public static int parseBitmap(byte[] reply) {
		return reply[0] & 0xFF;
	}
}
