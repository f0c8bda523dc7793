/*
 * Stand-in for the Java binding of a native ID-card reader library that is not available here:
 * it keeps the binding as SYDReaderHelper and ProFinal call it, with no native code.
 */
package com.guoguang.jni;

public class JniCall {

	/**
	 * Decodes the card's WLT photo data wlt into bitmap bytes in bmp; returns 1 on success.
	 */
	public static native int Huaxu_Wlt2Bmp(byte[] wlt, byte[] bmp, int flag);
}
