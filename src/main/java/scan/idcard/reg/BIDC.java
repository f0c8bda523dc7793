/*
 * Capture activity that switches between a camera layout (BidcLayout) and a review layout
 * (AResult), driven by messages to mHandler. onCreate stores the screen size in Global, creates
 * the image folders, and sends 5 to open the camera. exit() drops both layouts and recycles the
 * shared bitmap. It then finishes, stores 1 (confirmed) or 0 in Common.m_takeok, and releases
 * Common.m_photoReady so the waiting side can read the result.
 */
package scan.idcard.reg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import slam.ajni.JniCall;

public class BIDC extends Activity {
	private BidcLayout mBidc = null;
	private AResult mResult = null;
	/**
	 * When true, the handler starts threads that take a picture 3 s after the camera opens and
	 * retake 1 s after each result, looping without user input.
	 */
	private boolean mTestBidc = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.mWidth = dm.widthPixels;
		Global.mHeight = dm.heightPixels;

		// 设置亮度保持长亮不休眠
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		makeImageDir();

		sendUserMessage(5);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing mPhotoFlag on pause lets Enter start a new picture after the activity returns.
		BidcLayout.mPhotoFlag = false;
	}

	/**
	 * 用于图像数据存储的目录
	 */
	private void makeImageDir() {
		File irImage = new File(Global.myImageDir);
		if (!irImage.exists()) {
			irImage.mkdirs();
		}
		File workDir = new File(Global.IMAGE_FOLDER);
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
	}

	// 发送状态数据到主线程
	private void sendUserMessage(int key) {
		Message msg = new Message();
		msg.what = key;
		mHandler.sendMessage(msg);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 读取sendUserMessage中的类型值
			case 1:// 相机未能打开
				Toast.makeText(BIDC.this, "相机未正常开启，请重启设备后重试！",
						Toast.LENGTH_SHORT).show();
				exit((byte) 0);
				break;
			case 2:// 显示拍摄结果
				// The camera layout is dropped before the result layout is built. AResult shows
				// the bitmap held in Global.gProcBmp.
				BidcLayout.setAudio(0);
				BidcLayout.mPhotoFlag = false;
				mBidc = null;
				mResult = new AResult(BIDC.this, mHandler);//显示拍摄后的图片
				setContentView(mResult.getAResultLayout());

				if (mTestBidc) {
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								sendUserMessage(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			case 5:// 重新拍照状态
				mResult = null;
				mBidc = new BidcLayout(BIDC.this, mHandler);//打开相机
				setContentView(mBidc.getBidcLayout());
				Global.causeGc();

				if (mTestBidc) {
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
								// The delayed thread checks mBidc again, because within the 3 s a
								// message may have switched to the result view or exited.
								if (mBidc != null) {
									mBidc.takePicture();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			case 3:
				BidcLayout.mPhotoFlag = false;
				exit((byte) 0);
				return;
			case 4:
				try {
					BidcLayout.mPhotoFlag = false;
					if (null != mBidc) {
						mBidc.setShutterButtonState(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 6:
				exit((byte) 0);
				break;
			case 7:
				exit((byte) 1);
				break;
			default:
				BidcLayout.mPhotoFlag = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void exit(byte takeok) {
		mBidc = null;
		mResult = null;
		if(Global.gTerminalType == 2) {
			JniCall.getInstance().setCameraLedSwitch((byte)0);//关闭闪光灯
		}
		if (null != Global.gProcBmp) {
			Global.gProcBmp.recycle();
			Global.gProcBmp = null;
		}
		finish();
		// m_takeok is set before the release, so the side woken by m_photoReady reads the value
		// from this exit.
		Common.m_takeok = takeok;
		Common.m_photoReady.release();
	}

	/**
	 * 监听拍照的动作，拍照，以及退出拍照
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Terminal type 0 consumes every key, including Back, so only on-screen controls work
		// there.
		if (Global.gTerminalType == 0) {
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (null != mBidc) {
					// mPhotoFlag blocks a second Enter while a picture is pending. Messages 2, 3,
					// 4 and unknown codes clear it, as does onPause.
					if (!BidcLayout.mPhotoFlag) {
						BidcLayout.mPhotoFlag = true;
						mBidc.setButtonState(null, true);
						mBidc.takePicture();
					}
				} else if (null != mResult) {
					exit((byte) 1);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				exit((byte) 0);
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Global.causeGc();
	}

}
