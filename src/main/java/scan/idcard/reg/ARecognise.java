/*
 * Full-screen landscape activity shown while recognition runs. It shows a progress dialog with a
 * cancel button and prepares a blurred-image prompt. It then publishes its handler in
 * Common.m_handler and releases Common.m_ocrPermit, letting the waiting side continue. That side
 * posts what=1 to close the activity and what=2 to show the prompt. The prompt's buttons answer
 * through OcrAdapter's pause and stop flags.
 */
package scan.idcard.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class ARecognise extends Activity {
	private ProgressDialog mProgressDialog = null;// 进度条窗口，主要在等待识别时显示
	private AlertDialog alert = null;
	/**
	 * Built without a Looper argument, this handler is bound to the thread that creates the
	 * activity, so messages sent from other threads run their UI work there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				detachProgressDialog();
				alert = null;
				finish();
				break;
			case 2:
				// alert is set to null on finish and on cancel, so a what=2 arriving after either
				// is ignored.
				if (null != alert) {
					alert.show();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initBlurDialog();

		attachProgressDialog();

		// The handler is published before the permit is released, so the released side posts to
		// this activity rather than an older handler.
		Common.m_handler = mHandler;
		Common.m_ocrPermit.release();

	}

	private void attachProgressDialog() {// 进度条，显示正在识别中
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMax(100);
		mProgressDialog.incrementProgressBy(1);
		mProgressDialog.setTitle("身份证识别");
		mProgressDialog.setMessage("正在识别中,请稍候...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel marks Common.m_ocrCancel and calls OcrAdapter.cancel before
						// closing, so the recognition side is told to stop as well as the screen.
						Common.m_ocrCancel = 1;
						OcrAdapter.cancel();
						detachProgressDialog();
						alert = null;
						finish();
					}
				});
		mProgressDialog.show();
	}

	private void detachProgressDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * The prompt is only built here. It is shown later, when message 2 arrives.
	 */
	public void initBlurDialog() {// 对话框，图像模糊
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("图像模糊，是否继续？").setCancelable(false)
				.setPositiveButton("继续识别", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons clear pause; only "返回" sets stop. stop is set first, so
						// the waiting thread reads the choice once pause is cleared.
						OcrAdapter.set_stop(false);
						OcrAdapter.set_pause(false);
						dialog.cancel();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						OcrAdapter.set_pause(false);
						OcrAdapter.set_stop(true);
						dialog.cancel();
					}
				});
		alert = builder.create();
	}

	@Override
	public void onDestroy() {// 退出
		super.onDestroy();
		detachProgressDialog();
		alert = null;
		Global.causeGc();
	}
}
