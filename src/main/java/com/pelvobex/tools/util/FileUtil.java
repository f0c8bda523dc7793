package com.pelvobex.tools.util;

import android.os.Environment;

public class FileUtil {

	/**
	 * Whether the external storage is mounted and writable.
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The absolute path of the external storage's root.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
