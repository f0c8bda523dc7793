package scan.idcard.reg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Entry point of the ID card capture and recognition API.
 */
public class Common {
	/**
	 * Set to 1 by the first init and back to 0 by deinit; Mini_camera_play refuses to run while it
	 * is 0.
	 */
	private static byte m_initok;
	/**
	 * Released when a capture session ends; Mini_camera_play waits on it after starting the
	 * capture screen.
	 */
	protected static Semaphore m_photoReady = new Semaphore(0);
	/**
	 * Released to let startOcr go ahead with recognition; starts with no permits.
	 */
	protected static Semaphore m_ocrPermit = new Semaphore(0);
	protected static byte m_takeok;
	/**
	 * 1 means the running recognition was cancelled and its result is dropped; resetOcrPermit sets
	 * it to 0.
	 */
	protected static byte m_ocrCancel = -1;
	private static Common m_common = new Common();
    protected static Handler m_handler;
    protected static String m_filePath;
    private static Context m_context;

    private Common() {}

	/**
	 * @param dir
	 *        the library folder
	 */
	public void initLibDir(String dir) {
		Global.LIB_FOLDER = dir;
		Global.gInitLibDirOk = true;
	}
    
    /**
     * 初始化，使用默认的压缩率（80%）
     * @param context
     *        全局的context
     */
	public void init(Context context) {
		init(context, 80);
		return;
	}
	
	/**
	 * 类的实例入口
	 * @return 类的实例句柄
	 */
	public static Common getInstance() {
		return m_common;
	}
	
    /**
     * The compression rate is stored on every call, but the context is kept only from the first
     * call after start or deinit.
     */
    public void init(Context context, int compress) {
    	Global.gCompress = compress;

    	if(m_initok == 0) {
			m_context = context;
    		m_initok = 1;
    	}
    }

    public void deinit() {
    	m_context = null;
    	m_initok = 0;
    }

	/**
	 * @param info
	 *        the tip information
	 * @param size
	 *        the font size
	 * @param color
	 *        the color
	 */
	public void setTipInfo(String info, int size, int color) {
		Global.myTipInfo = info;
		Global.myTipInfoSize = size;
		Global.myTipInfoColor = color;
		
		return;
	}

	/**
	 * use default size and color.
	 * @param info
	 */
	public void setTipInfo(String info) {
		int size = 20;
		int color = Color.BLUE;
		setTipInfo(info, size, color);
		return;
	}

	/**
	 * set the terminal type, which selects the button size and images.
	 * @param type
	 *        terminal type
	 */
	public void setTerminalType(int type) {
		// Only type 2 selects the small button and the "_71" images; every other value selects the
		// "_66" set. isAllFileOk checks the files picked here, so this changes which images must
		// exist.
		Global.gTerminalType = type;
		
		if(Global.gTerminalType != 2) {
			Global.mMyButtonSize = 100;
			Global.mDefaultBmp = "/default_background_66.png";
			Global.mPressedBmp = "/pressed_background_66.png";
			Global.mCameraBmp = "/camera_66.png";
		}
		else {
			Global.mMyButtonSize = 40;
			Global.mDefaultBmp = "/default_background_71.png";
			Global.mPressedBmp = "/pressed_background_71.png";
			Global.mCameraBmp = "/camera_71.png";
		}
	}

	/**
	 * @param info
	 *        the exit information
	 * @param size
	 *        the exit font size
	 * @param color
	 *        the exit color
	 */
	public void setExitInfo(String info, int size, int color) {
		Global.myExitInfo = info;
		Global.myExitInfoSize = size;
		Global.myExitInfoColor = color;
		
		return;
	}

	/**
	 * use default size and color.
	 * @param info
	 */
	public void setExitInfo(String info) {
		int size = 20;
		int color = Color.BLACK;
		setExitInfo(info, size, color);
		return;
	}	
	
	/**
	 * 设置点击再次拍照时的提示信息
	 * @param info
	 *        提示信息
	 * @param size
	 *        提示信息的字体大小
	 * @param color
	 *        提示信息的字体颜色
	 */
	public void setTakeAgainInfo(String info, int size, int color) {
		Global.mTakeInfo = info;		
		Global.mTakeInfoSize = size;
		Global.mTakeInfoColor = color;		
	}	
	
	/**
	 * 设置拍照完成后的提示信息
	 * @param info
	 *        提示信息
	 * @param size
	 *        提示信息的字体大小
	 * @param color
	 *        提示信息的字体颜色
	 */	
	public void setTakeOkInfo(String info, int size, int color) { 
		Global.mTakeOkInfo = info;		
		Global.mTakeOkInfoSize = size;
		Global.mTakeOkInfoColor = color;		
	}
	
	/**
	 * 设置拍照后显示图片的方向
	 * @param orientation
	 *        方向
	 */	
	public void setDisplayOrientation(int orientation) {	
		Global.gDisplayOriention = orientation;		
    }
	
	/**
	 * set the camera flash mode to capture images. the default value is off.
	 * @param mode:
	 * 		0: OFF, 1: ON, other: AUTO
	 */
    public void setFlashMode(int mode) {
    	// Any value other than 0 or 1 falls to AUTO.
    	switch(mode) {
    	case 0:	// OFF
    		Global.mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    		break;
    	case 1:	// ON
    		Global.mFlashMode = Camera.Parameters.FLASH_MODE_ON;
    		break;
    	default:
    	case 2:	// AUTO
    		Global.mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
    		break;    		
    	}
    }    

    /**
     * set the camera focus mode to capture images. the default value is auto.
     * @param mode
     * 		0: MACRO, 1: FIXED, 2: INFINITY, other: AUTO
     */
	public void setFocusMode(int mode) {
    	// Any value other than 0, 1 or 2 falls to AUTO.
    	switch(mode) {
    	case 0:
    		Global.mFocusMode = Camera.Parameters.FOCUS_MODE_MACRO;
    		break;
    	case 1:
    		Global.mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
    		break;
    	case 2:
    		Global.mFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
    		break;
    	default:
    	case 3:
    		Global.mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    		break;    	
    	}
    }

	/**
	 * @param x
	 *        horizontal resolution, at least 640
	 * @param y
	 *        vertical resolution
	 * @return 1 on success, -1 if x is below 640
	 */
	public int Mini_camera_ratio(int x, int y) {
		// Only x is checked; y is stored as given.
		if(x < 640)
			return -1;

		Global.gRatioX = x;
		Global.gRatioY = y;

		return 1;
	}
	
	/**
	 * The level is clamped to 0..3. 0 turns blur detection off, and 1..3 becomes checking level
	 * 0..2 (for example 3 gives 2).
	 */
	public void setBlurDetectLevel(int mode) {
		if(mode < 0) mode = 0;
		if(mode > 3) mode = 3;
		if(mode == 0) {	// off
			Global.mBlurDetection = false;
		} else {
			Global.mBlurDetection = true;
			Global.mImageCheckingLevel = mode - 1;
		}
	}

	// only need to check 3 backup image file
    private boolean isAllFileOk() {
    	// The paths are DATA_FOLDER plus the image names chosen by setTerminalType.
    	File file;
       	
    	file = new File(Global.DATA_FOLDER + Global.mCameraBmp);
    	if(file.exists() == false) {
			return(false);
    	}

    	file = new File(Global.DATA_FOLDER + Global.mDefaultBmp);
    	if(file.exists() == false) {
			return(false);
    	}    	

    	file = new File(Global.DATA_FOLDER + Global.mPressedBmp);
    	if(file.exists() == false) {
			return(false);
    	}    	    	
    	
		return(true);
    }

    /**
	 * @param imgfile  image file full-path and name
	 * @param ret_info unused
	 * @param pd       unused
	 * @return result code(1: normal, -1: error)
	 */
	public int Mini_camera_play(byte[] imgfile, byte[] ret_info, int[] pd) {
		Intent intent;

		if(m_initok == 0) {
			return -1;
		}

		if(imgfile == null) {
        	return -1;
		}

		if(isAllFileOk() == false) {
        	return -1;
		}

		BidcLayout.mPhotoFlag = false;

		try {
			// The path bytes are decoded as GBK. A path that names a directory is rejected.
			Global.myImageFile =  new String(imgfile, "GBK");
		
			File file = new File(Global.myImageFile);
			if(file.isDirectory() == true) {
	        	return -1;			
			}	
		
			Global.myImageDir = file.getParent();
		}
		catch(Exception e) {
			e.printStackTrace();
        	return -1;
		}

		try {
            intent = new Intent(m_context, BIDC.class);
            m_context.startActivity(intent);
		}
		catch(Exception e) {
			e.printStackTrace();
        	return -1;			
		}

        // Cleared before waiting, so a success from an earlier session cannot count for this one.
        m_takeok = 0;

		// Drains leftover permits so that the acquire below waits for this session instead of
		// returning at once.
		resetPhotoReady();
       	try {		
			m_photoReady.acquire();
        }
		catch(Exception e) {
			e.printStackTrace();
        	return -1;			
		}

		if(m_takeok == 1)
        	return 1;
		else
        	return -1;
    }

	/**
	 * Takes permits without waiting until none are left.
	 */
	private void resetPhotoReady() {
       	try {		
       		for(;;) {
               	boolean ret = m_photoReady.tryAcquire(0, TimeUnit.MILLISECONDS);
               	if(ret == false) 
               	{
               		break;
               	}
       		}
        }
		catch(Exception e) {
			e.printStackTrace();
		}					
	}

	private void resetOcrPermit() {
       	try {		
       		for(;;) {
               	boolean ret = m_ocrPermit.tryAcquire(0, TimeUnit.MILLISECONDS);
               	if(ret == false) 
               	{
               		break;
               	}            		
       		}
       		// Clears any cancel flag left over from an earlier recognition.
       		m_ocrCancel = 0;
        }
		catch(Exception e) {
			e.printStackTrace();
		}					
	}

	/**
	 * Returns null if interrupted, if the file can't be read, if recognition was cancelled, or if
	 * recognize did not return 1. The handler gets message 1 only when recognize actually ran and
	 * was not cancelled.
	 */
	private Bizcard startOcr() {
       	try {		
			m_ocrPermit.acquire();
        }
		catch(InterruptedException e) {
        	return null;
		}

		Bizcard mBizcard = new Bizcard();
		int ret = -1;

		byte[] image = getBytesFromFile(new File(m_filePath));
        if (image == null) {
            return null;
        }
        
     	ret = OcrAdapter.recognize(image, OcrAdapter.OCR_LAN_CHINESE, 1, mBizcard, m_filePath);
		if(m_ocrCancel == 1) {
			m_ocrCancel = 0;
			return null;
		}
        
		Message msg = new Message();
		msg.what = 1;
		m_handler.sendMessage(msg);

        if (ret != OcrAdapter.RECOG_OK) {
            return null;
        }

		return mBizcard;
	}	
	
	private byte[] getBytesFromFile(File f) {
		InputStream stream = null;
        byte[] image = null;
        int count = 0;
        long length = 0;

        if (f == null) {
            return null;
        }

        // A byte array is indexed by int, so larger files can't be held.
        if (f.length() > Integer.MAX_VALUE) {
            return null;
        }

        try {
        	stream = new FileInputStream(f);
        } catch (Exception e) {
            return null;         
        }

        // The stream is closed however the read ends.
        try (InputStream in = stream) {
            length = f.length();
            image = new byte[(int) length];
            // read may return fewer bytes than asked for, so this loops until the whole file is
            // filled. End of stream before that gives null.
            for (int i = 0; i < length; i = i + count) {
                count = stream.read(image, i, (int) (length - i));
                if (count < 0) {
                    return null;
                }
            }

        } catch (Exception e) {
            return null;
        }

        return image;
    }	
			
	/**
	 * @param srcfile   image file path, or null to use the last captured image
	 * @param ret_info  unused
	 * @param flagstore unused
	 * @param dst       returned processing result information
	 * @param pd        returned length of the result information
	 * @return result code(1: success; -1: error).
	 */
	public int Mini_pic_ana(byte[] srcfile, byte[] ret_info, int flagstore, byte[] dst, int[] pd) {
		m_filePath = Global.myImageFile;
		if(srcfile != null) {
	        try {
				m_filePath = new String(srcfile,"GBK");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		
		File file = new File(m_filePath);
		if(file.exists() == false) {
        	return -1;
		}

        Intent intent = new Intent(m_context, ARecognise.class);
        m_context.startActivity(intent);
       	
		resetOcrPermit();
		Bizcard mBizcard = startOcr();
		if(mBizcard == null) {
        	// On failure the length is 0 and dst begins with a 0 byte.
        	pd[0] = 0;
        	dst[0] = 0;
        	return -1;
		}
		
		byte[] temp;

		try {
			temp = ("姓名:" + mBizcard.getBIDC_NAME() + 
					"\n身份证号:" + mBizcard.getBIDC_CARDNO() + 
					"\n性别:" + mBizcard.getBIDC_SEX() + 
					"\n民族:" + mBizcard.getBIDC_FOLK() + 
					"\n出生:" + mBizcard.getBIDC_BIRTHDAY() + 
					"\n住址:" + mBizcard.getBIDC_ADDRESS() + 
					"\n签发机关:" + mBizcard.getBIDC_ISSUE_AUTHORITY() + 
					"\n有效期:" + mBizcard.getBIDC_VALID_PERIOD() + "\n").getBytes("GBK");
	
			pd[0] = temp.length;
			System.arraycopy(temp, 0, dst, 0, pd[0]);
			return 1;
		}
		catch(UnsupportedEncodingException e) {
			return -1;
		}
	}

	/**
	 * Same path rules as the other Mini_pic_ana. Returns null on failure, otherwise 8 labelled
	 * fields. The card number is at index 5 here, while the byte version puts it second.
	 */
	public String[] Mini_pic_ana(byte[] strname, byte[] tips, int type) {
		m_filePath = Global.myImageFile;
		if(strname != null) {
	        try {
				m_filePath = new String(strname,"GBK");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		
		File file = new File(m_filePath);
		if(file.exists() == false) {
        	return null;
		}

        Intent intent = new Intent(m_context, ARecognise.class);
        m_context.startActivity(intent);
       	
		resetOcrPermit();
		Bizcard mBizcard = startOcr();
		
		String[] content = null;
        if (mBizcard == null) {
    		return content;
        }
        
        content = new String[8];
        content[0] = "姓名:" + mBizcard.getBIDC_NAME();
        content[1] = "性别:" + mBizcard.getBIDC_SEX();
        content[2] = "民族:" + mBizcard.getBIDC_FOLK();
        content[3] = "出生:" + mBizcard.getBIDC_BIRTHDAY();
        content[4] = "住址:" + mBizcard.getBIDC_ADDRESS();
        content[5] = "身份证号:" + mBizcard.getBIDC_CARDNO();
        content[6] = "签发机关:" + mBizcard.getBIDC_ISSUE_AUTHORITY();
        content[7] = "有效期:" + mBizcard.getBIDC_VALID_PERIOD();
		return content;
	}	

	/**
	 * log out
	 * @param devId
	 * @return always true
	 */
	public boolean logout(String devId) {		
		return(true);
	}

	/**
	 * log out
	 * @param devId
	 * @param splen
	 * @return always true
	 */
	public boolean logoutbyte(byte[] devId,int splen) {		
		return(true);
	}
}
