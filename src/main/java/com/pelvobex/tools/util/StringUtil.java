package com.pelvobex.tools.util;

import android.text.TextUtils;

import slam.ajni.Interface;

public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmptyOrNull(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * The part before the first '\0', or the whole string when it has none.
	 */
	public static String GetSubString(String cString) {
		return Interface.GetSubString(cString);
	}
}
