/*
 * Static logging helpers that send a message to Android's Log at the chosen level and, when
 * FILE_DEBUG is set, also append it to a per-day text file on the SD card. The one-argument forms
 * use the fixed LOG_TAG and forward to the two-argument forms only while DEBUG is true, so with
 * DEBUG off they do nothing even if FILE_DEBUG is on. The two-argument forms and the
 * debug/info/error wrappers check the two flags separately, so file output works through them on
 * its own.
 */
package com.pelvobex.tools.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class LogUtil {
	// 是否打印调试信息
	public static boolean DEBUG = false;
	// 是否将日志输出到文件
	public static boolean FILE_DEBUG = false;
	// LOG_TAG
	public static final String LOG_TAG = "Bamboo";

	/**
	 * 调试级别
	 */
	public static void d(String msg) {
		if (DEBUG) {
			d(LOG_TAG, msg);
		}
	}

	/**
	 * 错误级别
	 */
	public static void e(String msg) {
		if (DEBUG) {
			e(LOG_TAG, msg);
		}
	}

	/**
	 * 信息级别
	 */
	public static void i(String msg) {
		if (DEBUG) {
			i(LOG_TAG, msg);
		}
	}

	/**
	 * 详细级别
	 */
	public static void v(String msg) {
		if (DEBUG) {
			v(LOG_TAG, msg);
		}
	}

	/**
	 * 警告级别
	 */
	public static void w(String msg) {
		if (DEBUG) {
			w(LOG_TAG, msg);
		}
	}

	/**
	 * 指定标签的详细信息级别
	 */
	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
		if (FILE_DEBUG) {
			writeFile(msg);
		}

	}

	/**
	 * 指定标签的调试信息级别
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
		if (FILE_DEBUG) {
			writeFile(msg);
		}
	}

	/**
	 * 指定标签的信息级别
	 */
	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
		if (FILE_DEBUG) {
			writeFile(msg);
		}
	}

	/**
	 * 指定标签的错误级别
	 */
	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
		if (FILE_DEBUG) {
			writeFile(msg);
		}
	}

	/**
	 * 指定标签的警告信息级别
	 */
	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
		if (FILE_DEBUG) {
			writeFile(msg);
		}
	}

	/**
	 * 写入文件
	 */
	private static void writeFile(String message) {
		// One file per day, named after today's date in yyyy-MM-dd form plus .txt and placed
		// directly under the SD card path; only the message is written, not the tag or level.
		String filepath = FileUtil.getSDCardPath() + "/"
				+ TimeUtil.formatDate(new Date(), "yyyy-MM-dd") + ".txt";
		File file = new File(filepath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			try (FileOutputStream outStream = new FileOutputStream(filepath,
					file.exists())) {
				message += "\r\n";
				outStream.write(message.getBytes());
				outStream.flush();
			}
		} catch (Exception e) {
			// Any I/O failure is printed and swallowed, so logging never throws to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * Unlike d(String), this reaches the file writer even when DEBUG is false.
	 */
	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
