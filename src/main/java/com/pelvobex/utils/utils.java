package com.pelvobex.utils;

import com.pelvobex.tools.util.CommenUtil;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Conversions the lock utilities use, beside those of {@link CommenUtil}.
 */
public class utils extends CommenUtil {
	/** Lock battery (four 1.5 V cells) at which the charge reads 0% and 100%. */
	private static final double VOLT_EMPTY = 4.8;
	private static final double VOLT_FULL = 6.0;

	/** Hex text of the string's UTF-8 bytes, e.g. "AB" gives "4142". */
	public static String strTohex(String str) {
		return byte2hexstr(str.getBytes(StandardCharsets.UTF_8));
	}

	/** Upper-case hex text of the bytes, two digits each. */
	public static String byte2hexstr(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF"; a value that already has colons is kept. */
	public static String changeToMac(String mac) {
		if (mac == null || mac.contains(":")) {
			return mac;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length(); i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(mac, i, Math.min(i + 2, mac.length()));
		}
		return sb.toString().toUpperCase(Locale.ROOT);
	}

	/** The lock's "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm:ss"; text that doesn't parse is kept. */
	public static String dateFormat(String time) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(in.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** Whether date is not before reference, both in pattern; false when either doesn't parse. */
	public static boolean DateCompare_0(String date, String reference, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			return format.parse(date).compareTo(format.parse(reference)) >= 0;
		} catch (ParseException | NullPointerException e) {
			return false;
		}
	}

	/** Battery voltage text ("5.400") as the charge left, e.g. "50%". */
	public static String elc(String volt) {
		double v = Double.parseDouble(volt);
		long percent = Math.round((v - VOLT_EMPTY) / (VOLT_FULL - VOLT_EMPTY) * 100);
		return Math.max(0, Math.min(100, percent)) + "%";
	}
}
