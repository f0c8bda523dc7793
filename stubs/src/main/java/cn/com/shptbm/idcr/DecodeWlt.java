/*
 * Stand-in for the Java binding of the ID-card photo decoder (a native library that is not
 * available here): it keeps the binding as AJniMethod calls it, with no native code.
 */
package cn.com.shptbm.idcr;

import android.util.Log;

public class DecodeWlt {

	/**
	 * Decodes the WLT photo file at wltPath into a bitmap file at bmpPath; returns the native
	 * result (1 on success).
	 */
	public native int Wlt2Bmp(String wltPath, String bmpPath);

	static {
		try {
			System.loadLibrary("DecodeWlt");
		} catch (Throwable e) {
			Log.e("JNI", e.toString());
		}
	}
}
