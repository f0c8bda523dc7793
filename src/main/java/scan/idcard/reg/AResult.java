/*
 * Builds, in code, the screen that reviews a captured photo. It layers a full-size SurfaceView,
 * the captured bitmap, and a column holding a retake button and a confirm button. Clicks are not
 * handled here. Each button disables itself, switches to its pressed background, and sends what=5
 * (retake) or what=7 (confirm) to the caller's handler, which BIDC handles.
 */
package scan.idcard.reg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AResult {
	private RelativeLayout mRelativeLayout = null;// 根布局
	private Handler mHandler = null;

	public AResult(Context context, Handler handler) {
		// With a null context or handler the constructor returns early, leaving mRelativeLayout
		// null, so getAResultLayout() then returns null.
		if (null == context || null == handler) {
			return;
		}
		mHandler = handler;
		initView(context);
	}

	public RelativeLayout getAResultLayout() {
		return mRelativeLayout;
	}

	private void initView(Context context) {// 框架布局
		mRelativeLayout = new RelativeLayout(context);

		SurfaceView surfaceView = new SurfaceView(context);
		android.widget.RelativeLayout.LayoutParams surfaceLp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		surfaceLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		surfaceView.setLayoutParams(surfaceLp);
		// 父布局视图增加子布局
		mRelativeLayout.addView(surfaceView);

		/***************************** 显示拍摄的图片 ******************************/
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));// 设置控件的长和宽
		// The bitmap is shared through Global.gProcBmp and decoded from Global.myImageFile only
		// when it is not already set. A failed decode leaves it null, and then no image view is
		// added.
		if (null == Global.gProcBmp) {
			try {
				Global.gProcBmp = BitmapFactory.decodeFile(Global.myImageFile);
			} catch (Exception e) {
				Global.gProcBmp = null;
			}
		}

		if (null != Global.gProcBmp) {
			imageView.setImageBitmap(Global.gProcBmp); // 设置图片显示的背景
			// 父布局视图增加子布局
			mRelativeLayout.addView(imageView);
		}

		/*******************************************************************/

		/***** 按键，重拍 确认 *****/
		LinearLayout buttonBoxLayout = new LinearLayout(context);
		// The box fills the parent with right and center gravity, so the two fixed-size buttons
		// stack vertically at the right edge, centered top to bottom.
		buttonBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		buttonBoxLayout.setGravity(Gravity.CENTER | Gravity.RIGHT);
		buttonBoxLayout.setOrientation(LinearLayout.VERTICAL);

		// 重拍
		final TextView takeTextView = new TextView(context);
		takeTextView.setLayoutParams(new RelativeLayout.LayoutParams(Global.mMyButtonSize, Global.mMyButtonSize));
		RelativeLayout.LayoutParams params001 = (RelativeLayout.LayoutParams) takeTextView.getLayoutParams();
		params001.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params001.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		takeTextView.setLayoutParams(params001);
		setButtonState(takeTextView, false);// 默认的按钮背景色

		takeTextView.setTextSize(Global.mTakeInfoSize);
		takeTextView.setTextColor(Global.mTakeInfoColor);
		takeTextView.setText(Global.mTakeInfo);
		takeTextView.setGravity(Gravity.CENTER);
		takeTextView.setFocusable(true);
		takeTextView.setClickable(true);
		takeTextView.setOnClickListener(new View.OnClickListener() {//按键重拍
			@Override
			public void onClick(View v) {
				// Disabling the button on the first click keeps a second tap from sending message
				// 5 again.
				takeTextView.setEnabled(false);
				setButtonState(takeTextView, true);
				sendUserMessage(5);
			}
		});
		buttonBoxLayout.addView(takeTextView);

		// 确定
		final TextView takeOkTextView = new TextView(context);
		takeOkTextView.setLayoutParams(new RelativeLayout.LayoutParams(Global.mMyButtonSize, Global.mMyButtonSize));
		RelativeLayout.LayoutParams params002 = (RelativeLayout.LayoutParams) takeOkTextView.getLayoutParams();
		params002.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params002.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		takeOkTextView.setLayoutParams(params002);
		setButtonState(takeOkTextView, false);// 默认的按钮背景色

		takeOkTextView.setTextSize(Global.mTakeOkInfoSize);
		takeOkTextView.setTextColor(Global.mTakeOkInfoColor);
		takeOkTextView.setText(Global.mTakeOkInfo);
		takeOkTextView.setGravity(Gravity.CENTER);
		takeOkTextView.setFocusable(true);
		takeOkTextView.setClickable(true);
		takeOkTextView.setOnClickListener(new View.OnClickListener() {// 按键确定
			@Override
			public void onClick(View v) {
				// Same pattern as retake: one click sends 7, which BIDC turns into exit with
				// result 1.
				takeOkTextView.setEnabled(false);
				setButtonState(takeOkTextView, true);
				sendUserMessage(7);
			}
		});
		buttonBoxLayout.addView(takeOkTextView);

		// add the buttons
		mRelativeLayout.addView(buttonBoxLayout);
	}

	private void setButtonState(View v, boolean isPressed) {// 设置按键按下和松开后图像的切换
		try {
			// The path is plain string concatenation, so DATA_FOLDER and the file names must
			// already carry any separator between them.
			String strFile = Global.DATA_FOLDER
					+ (isPressed ? Global.mPressedBmp : Global.mDefaultBmp);
			File file = new File(strFile);
			InputStream is = new FileInputStream(file);
			v.setBackgroundDrawable(new BitmapDrawable(is));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendUserMessage(int key) {// 发送状态数据到主线程
		Message msg = new Message();
		msg.what = key;
		mHandler.sendMessage(msg);
	}
}
