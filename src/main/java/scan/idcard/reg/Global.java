/*
 * Holds the package-wide configuration and capture state as mutable static fields that other
 * classes read and change directly, for example Common's setters. The static initializer fills in
 * every default at class load: the image path under external storage, the tip, exit and retake
 * texts with their sizes and colors, the button size and images, the camera ratio, compression,
 * flash and focus modes, and blur detection. The few static methods give access to the data folder
 * and blur switch and ask the runtime for garbage collection.
 */
package scan.idcard.reg;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

public class Global {
	public static final String TAB = "    ";
	public static final String SPACE = " ";
	public static final String FSPACE = "  ";

	/**
	 * Read once at class load, so DATA_FOLDER and IMAGE_FOLDER keep the storage root found at that
	 * moment.
	 */
	protected static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * getLibDir returns this folder and setLibDir replaces it; neither one touches LIB_FOLDER.
	 * Common checks its three button images under this folder.
	 */
	protected static String DATA_FOLDER = SDCARD_ROOT_PATH + "/mini/font";
	protected static String IMAGE_FOLDER = SDCARD_ROOT_PATH + "/pelvobex/camera";

	public static String LIB_FOLDER = "/data/data/com.pelvobex.cumini/lib/";

	protected static String myImageName;
	protected static String myImageDir;
	protected static String myImageFile;
	
	protected static int mWidth;
	protected static int mHeight;
	
	protected static int mMyButtonSize;
	
	protected static String myTipInfo;
	protected static int myTipInfoSize;
	protected static int myTipInfoColor;
	protected static String mDefaultBmp;
	protected static String mPressedBmp;
	protected static String mCameraBmp;
	
	protected static boolean mAudioSw;
	protected static String mAudioInfo;
	protected static int mAudioInfoSize;
	protected static int mAudioInfoColor;

	protected static String myExitInfo;
	protected static int myExitInfoSize;
	protected static int myExitInfoColor;
	
	protected static String mTakeInfo;
	protected static int mTakeInfoSize;
	protected static int mTakeInfoColor;	

	protected static String mTakeOkInfo;
	protected static int mTakeOkInfoSize;
	protected static int mTakeOkInfoColor;
	
	protected static int gTerminalType;

	protected static int gRatioX;
	protected static int gRatioY;
	protected static int gCompress;
	
	protected static String mFlashMode;
	protected static String mFocusMode;	
	
	protected static boolean mBlurDetection;
	protected static int mImageCheckingLevel;
	
	protected static Bitmap gProcBmp;
	
	protected static boolean gInitLibDirOk;
	
	protected static long gSnapPhotoStart;
	
	protected static int gDisplayOriention;
	
	static {
		myImageDir = SDCARD_ROOT_PATH + "/test";
		myImageName = "test.jpg";
		// Built only once here, so later changes to myImageDir or myImageName do not change this
		// path.
		myImageFile = myImageDir + "/" + myImageName;
			
		myTipInfo = "请将身份证放入红框内后拍照！";
		myTipInfoSize = 20;
		myTipInfoColor = Color.BLUE;
		// These defaults are the same values Common.setTerminalType picks for any type other than
		// 2.
		mMyButtonSize = 100;
		mDefaultBmp = "/default_background_66.png";
		mPressedBmp = "/pressed_background_66.png";
        mCameraBmp = "/camera_66.png";
		
		mAudioSw = true;
		mAudioInfo = "Close";		
		mAudioInfoSize = 20;
		mAudioInfoColor = Color.BLACK;

		myExitInfo = "Exit";
		myExitInfoSize = 20;
		myExitInfoColor = Color.BLACK;		
		
		mTakeInfo = "重新拍照";
		mTakeInfoSize = 15;
		mTakeInfoColor = Color.BLACK;
		
		mTakeOkInfo = "拍照完成";
		mTakeOkInfoSize = 15;
		mTakeOkInfoColor = Color.BLACK;		

		gTerminalType = 0;
		// The default ratio of 1280 by 1024 passes the 640 minimum width that
		// Common.Mini_camera_ratio enforces.
		gRatioX = 1280;
		gRatioY = 1024;
		gCompress = 80;
		
		mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
		mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
		
		mBlurDetection = true;
		// Zero-based. Common.setBlurDetectLevel stores its level minus one here, so level 1
		// becomes 0.
		mImageCheckingLevel = 0;
		
		gProcBmp = null;
		
		gInitLibDirOk = false;
		
		gSnapPhotoStart = 0;
		
		gDisplayOriention = 0;
	}

	public static String getLibDir() {
		return DATA_FOLDER;
	}		

	public static void setLibDir(String folder) {
		DATA_FOLDER = folder;
	}

	public static void setBlurDetection(boolean sw) {
		mBlurDetection = sw;
	}
	
	/**
	 * Asks for a collection, then sleeps 100 ms. If the sleep is interrupted, the exception is
	 * only logged and the method returns early.
	 */
	public static void causeGc()
	{
		try {
			System.gc();
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}	
	}
	

}
