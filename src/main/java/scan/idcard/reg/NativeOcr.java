/*
 * Declares the JNI entry points of the card recognition library and loads that library once, when
 * the class is first initialized. Handles to the engine, image and field list travel as long
 * values that OcrEngine keeps and passes back into later calls. One static cancel flag is shared
 * by every instance, and each new instance clears it.
 */
package scan.idcard.reg;

import android.util.Log;

public class NativeOcr {
	private static final String LIB1 = "IDCardengine";
	private static final String LIB2 = Global.LIB_FOLDER + "lib" + LIB1 + ".so";
	private static int mProgress = 0;
	/**
	 * Static, so setCancel from any thread reaches all instances; reset(), and with it every
	 * constructor, puts it back to false.
	 */
	private static boolean mCancel = false;

	public static void setCancel(boolean bCancel) {
		mCancel = bCancel;
	}

	public static void reset() {
		mProgress = 0;
		mCancel = false;
	}

	/**
	 * These are implemented in the loaded library; OcrEngine reads the first element of the long
	 * arrays given to startBCR and doImageBCR as the returned engine and field-list handles.
	 */
	public native long getYData(byte[] vbytes, int iw, int ih);

	public native int DoLineOCR(long pEngine, long pImage, byte[] CoodBuf, int bufCount);

	public native int CodeConvert(long pEngine, byte[] CoodBuf, int bufCount);

	public native int ImageConvert(long pEngine, long pImage, int dbccfilter);

	public native int doImageBCR(long pEngine, long pImage, long[] pCardFields);

	public native int codeConvert(long pCardFields, byte[] buf, int bufCount);

	public native long getNextField(long pField);

	public native int getFieldId(long pField);

	public native int getheadImgRect(long pField, int[] rect);

	public native int getFieldText(long pField, byte[] buf, int bufCount);

	public native int hasPinYin(long pField);

	public native int getPinYin(long pField, byte[] buf, int bufCount);

	public native int getangle(long pField, int rectnum);

	public native void freeBField(long pEngine, long pField, int loginvalid);

	public native long loadImageMem(long pEngine, long pGrayImg, int gwid, int ghei, int bpp);

	public native int imageChecking(long pEngine, long pImage, int checklevel);

	public native int freeImage(long pEngine, long[] lpImage);

	public native int startBCR(long pEngine[], byte[] lib, byte[] cfgpath, int idCardType);

	public native int closeBCR(long pEngine[]);

	public native int setoption(long pEngine, byte[] Key, byte[] Value);

	public native int getLastErr(long pEngine, byte[] buf, int bufLen);

	public native int getVersionString(byte[] buf, int bufLen);

	public void finalize() {
	}

	public NativeOcr() {
		reset();
	}

	static {
		// Loads by absolute path under Global.LIB_FOLDER when the library folder was prepared,
		// otherwise by name from the app's default native library path.
		try {
			if (Global.gInitLibDirOk) {
				System.load(LIB2);
			} else {
				System.loadLibrary(LIB1);
			}
		} catch (Exception e) {
			Log.e("JNI", e.toString());
		}

		mProgress = 0;
		mCancel = false;
	}
}
