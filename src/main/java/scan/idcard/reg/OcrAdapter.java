/*
 * Runs one complete recognition of a single image and returns a RECOG_ code. It checks the
 * language, starts an engine from the config in the library folder, and loads the image through
 * ImageAdapter. It may pause to ask the user about a blurry image, then copies the recognized
 * fields into a Bizcard and frees fields, image and engine. Static flags let other threads steer a
 * running call.
 */
package scan.idcard.reg;

import android.os.Message;
import android.os.SystemClock;

import java.io.File;

public class OcrAdapter {
	private static boolean OPT_CANCEL = false;

	public void finalize() {
		if (mImg != null) {
			mImg.finalize();
			mImg = null;
		}

		if (mOcr != null) {
			mOcr.closeBCR();
			mOcr.finalize();
			mOcr = null;
		}
	}

	/**
	 * Written by another thread through set_pause and set_stop while recognize waits on the blur
	 * prompt; volatile so the waiting loop sees the change.
	 */
	private static volatile boolean pause = true;
	private static volatile boolean stop = true;

	public static void set_pause(boolean pause) {
		OcrAdapter.pause = pause;
	}

	public static void set_stop(boolean stop) {
		OcrAdapter.stop = stop;
	}

	/**
	 * Besides raising the shared native flag, this makes recognize skip the blur prompt.
	 */
	public static void cancel() {
		OPT_CANCEL = true;
		OcrEngine.cancel();
	}

	public static final int RECOG_CANCEL = -1;
	public static final int RECOG_FAIL = -2;
	public static final int RECOG_NONE = 0;
	public static final int RECOG_OK = 1;
	public static final int RECOG_SMALL = 2;
	public static final int RECOG_BLUR = 3;
	public static final int RECOG_LANGUAGE = 4;
	public static final int OCR_LAN_NIL = 0;//<! 未知
	public static final int OCR_LAN_ENGLISH = 1;//!< 英文
	public static final int OCR_LAN_CHINESE = 2;//!< 中文
	public static final int OCR_LAN_EUROPEAN = 3;//!< 欧洲语言(法、德、意、西、瑞典、荷兰语等)
	public static final int OCR_LAN_RUSSIAN = 4;//!< 俄语
	public static final int OCR_LAN_JAPAN = 6;//!< 日语
	public static final int OCR_LAN_CENTEURO = 7;
	public static final int OCR_CODE_NIL = 0;
	public static final int OCR_CODE_GB = 1;//!< 简体中文 使用GBK码表
	public static final int OCR_CODE_B5 = 2;//!< 繁体中文 使用big5码表
	public static final int OCR_CODE_GB2B5 = 3;
	public static final int MIN_WIDTH_LIMIT = 0;
	public static final int MIN_HEIGHT_LIMIT = 0;
	private OcrEngine mOcr = new OcrEngine();
	private ImageAdapter mImg = new ImageAdapter();

	public static int recognize(byte vbytes[], int lang, int osType, Bizcard pInfo, String szPath) {
		// The check runs before any engine exists, so nothing needs freeing on this return.
		if (((lang != OCR_LAN_ENGLISH) && (lang != OCR_LAN_CHINESE) && (lang != OCR_LAN_EUROPEAN))) {
			return RECOG_LANGUAGE;
		}
		OcrEngine mOcr = new OcrEngine();
		int ret = RECOG_FAIL;
		OPT_CANCEL = false;
		File f = new File(Global.getLibDir());
		if (!f.exists()) {
			return RECOG_FAIL;
		}
		String FileName = Global.getLibDir() + "/ScanBcr_mob.cfg";
		if (!mOcr.startBCR(FileName, Global.getLibDir(), lang)) {
			mOcr.finalize();
			return RECOG_FAIL;
		}
		ImageAdapter mImg = null;
		// Exactly one pass; each break jumps to the shared cleanup below, and a failed init ends
		// the pass with ret still RECOG_FAIL.
		for (int retry = 0; retry < 1; retry++) {
			mImg = new ImageAdapter();
			if (mImg.init(1, 90)) {
				if (!mImg.load(vbytes, szPath)) {
					ret = RECOG_FAIL;
					break;
				}
				if (!mOcr.loadImageMem(mImg.getData(), mImg.getWidth(), mImg.getHeight(), mImg.getComponent())) {
					ret = RECOG_FAIL;
					break;
				}
				if ((Global.mBlurDetection) && (mOcr.isBlurImage()) && (!OPT_CANCEL)) {
					//模糊图片，等待用户选择是否继续识别
					pause = true;
					stop = true;
					if (Common.m_handler != null) {
						final Message hintMsg = new Message();
						hintMsg.what = 2;//2 模糊提示
						Common.m_handler.sendMessage(hintMsg);
						while (pause) SystemClock.sleep(10);
					}
					if (stop) {
						mOcr.freeImage();
						mImg.finalize();
						mOcr.closeBCR();
						return RECOG_BLUR;
					}
				}
				// On success the field list is freed only after fields2Bizcard has read it; on
				// failure it is freed only when the engine reported cancellation.
				if (mOcr.doImageBCR()) {
					if (!mOcr.fields2Bizcard(pInfo, lang)) {
						ret = RECOG_FAIL;
					} else {
						ret = RECOG_OK;//1
					}
					mOcr.freeBFields();
					mOcr.freeImage();
				} else {
					ret = RECOG_FAIL;//-2
					if (mOcr.isCancel()) {
						ret = RECOG_CANCEL;//-1
						mOcr.freeBFields();
					}
					mOcr.freeImage();
				}
				break;
			}
		}
		mImg.finalize();
		mOcr.closeBCR();
		mOcr.finalize();
		return ret;
	}
}
