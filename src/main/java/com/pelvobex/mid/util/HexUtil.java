package com.pelvobex.mid.util;

import com.pelvobex.tools.util.CommenUtil;

public final class HexUtil {

	/**
	 * The first len bytes of data as two lowercase hex digits each, with no separator.
	 */
	public static String toHexString(byte[] data, int len) {
		return CommenUtil.formatHexArray(data, 0, len);
	}

	/**
	 * Reads hex[start..end) as BCD digits stored low digit first in each byte, the way a SIM card
	 * stores numbers: "2143F5" gives "12345F" (the filler F is kept, so positions stay fixed).
	 */
	public static String decodeBcd(String hex, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i + 1 < end; i += 2) {
			sb.append(hex.charAt(i + 1));
			sb.append(hex.charAt(i));
		}
		return sb.toString();
	}
}
