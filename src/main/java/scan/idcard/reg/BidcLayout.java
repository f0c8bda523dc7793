/*
 * Builds a card-capture screen as one RelativeLayout: a full-screen CameraView at the bottom, then
 * a ScreenSetting overlay, then a right-hand column with the shutter, an optional flash toggle and
 * an exit button, and a tip text on top. A shutter click sets the shared mPhotoFlag, disables the
 * button and asks CameraView to focus and shoot. Results reach the Handler passed to the
 * constructor, which also gets message 6 from the exit button.
 */
package scan.idcard.reg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import slam.ajni.JniCall;

public class BidcLayout implements ShutterButton.OnShutterButtonListener{
	/**
	 * Static, so all instances share it. While it is true, shutter clicks start nothing, and this
	 * class never sets it back to false.
	 */
	protected static boolean mPhotoFlag = false;
	
	private RelativeLayout mRelativeLayout = null;
	private CameraView mCameraView = null;
	private ShutterButton mShutterButton = null;
	private ImageView mFlashButton = null; 
	private boolean mFlashOn = false;
	private TextView mExitButton = null;
	protected TextView mCapTipTV = null;
	private Handler mHandler = null;
	
	public BidcLayout(Context context, Handler handler){
		mHandler = handler;
		
		initView(context, handler);
	}
	
	public RelativeLayout getBidcLayout(){
		return mRelativeLayout;
	}
	
	public void setShutterButtonState(boolean flag){
		setButtonState(mShutterButton, flag);
	}
	
	/**
	 * Starts focus-then-capture without the click path's guard: mPhotoFlag is neither checked nor
	 * set, and the button stays enabled. False means no camera was open or autoFocus threw, and in
	 * that case code 3 has already been posted.
	 */
	protected boolean takePicture(){
		return mCameraView.requestBcrFocused(2);
	}
	
	/**
	 * Add order sets drawing order, so the preview goes in first and everything added later is
	 * drawn over it.
	 */
	private void initView(Context context, Handler handler){	
		mRelativeLayout = new RelativeLayout(context);	
		
		mCameraView = new CameraView(context, handler);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mCameraView.setLayoutParams(params);
		mRelativeLayout.addView(mCameraView);
		
		ScreenSetting screenSetting = new ScreenSetting(context);
		screenSetting.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
		mRelativeLayout.addView(screenSetting);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Right gravity with vertical centring stacks the buttons in a column at the right edge.
		linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		mShutterButton = new ShutterButton(context);
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(Global.mMyButtonSize, Global.mMyButtonSize);
        par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        par.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Sets the unpressed background first, then the icon from Global.mCameraBmp if that file
        // exists; an IOException is only printed.
        try{
        	setButtonState(mShutterButton, false);
        	File file = new File(Global.DATA_FOLDER + Global.mCameraBmp);
             if (file.exists()) {
                 FileInputStream inputStream = new FileInputStream(file);
                 mShutterButton.setImageDrawable(new BitmapDrawable(inputStream));
                 inputStream.close();
             }
         }catch(IOException e){
             e.printStackTrace();
         }
        mShutterButton.setFocusable(true);
        mShutterButton.setClickable(true);
        mShutterButton.setLayoutParams(par);
        mShutterButton.setOnShutterButtonListener(this);
        
        linearLayout.addView(mShutterButton);
        
        // Only terminal type 2 gets a flash toggle; for any other type mFlashButton stays null.
        if(Global.gTerminalType == 2){
    		setFlashButton(context);
    		linearLayout.addView(mFlashButton);
        }
        
		setExitButton(context);
		linearLayout.addView(mExitButton);
        
		mRelativeLayout.addView(linearLayout);
		
		setTipInfo(context);
		
		mRelativeLayout.addView(mCapTipTV);
	}
	
	@Override
	public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
		
	}
	
	/**
	 * Both mPhotoFlag and the disabled button stop repeated clicks. The boolean from
	 * requestBcrFocused is dropped, so a failure shows up only as code 3 on the handler.
	 */
	@Override
	public void onShutterButtonClick(ShutterButton b) {	
		if(!mPhotoFlag){
			mPhotoFlag = true;
			
			setButtonState(mShutterButton, true);
			mShutterButton.setEnabled(false);
	        
	        BidcLayout.setAudio(1);
	        mCameraView.requestBcrFocused(2);
		}
	}
	
	public static void setAudio(int type){
	}
	
	/**
	 * Each tap flips mFlashOn, swaps between flash_on.png and flash_off.png, and passes 1 or 0 to
	 * setCameraLedSwitch. The toggle starts in the off state with a 48-pixel height.
	 */
	private void setFlashButton(Context context){
		mFlashButton = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.mMyButtonSize, 48);
		mFlashButton.setLayoutParams(params);
		mFlashButton.setImageBitmap(BitmapFactory.decodeFile(Global.DATA_FOLDER + "/flash_off.png"));
		
		mFlashButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mFlashOn == false){
					mFlashOn = true;
					
					mFlashButton.setImageBitmap(BitmapFactory.decodeFile(Global.DATA_FOLDER + "/flash_on.png"));
					JniCall.getInstance().setCameraLedSwitch((byte)1);
				}else{
					mFlashOn = false;
					
					mFlashButton.setImageBitmap(BitmapFactory.decodeFile(Global.DATA_FOLDER + "/flash_off.png"));
					JniCall.getInstance().setCameraLedSwitch((byte)0);
				}
			}	
		});
	}
	
	/**
	 * A tap shows the pressed image, disables the button and posts 6. Nothing in this class
	 * re-enables it, so the message goes out once.
	 */
	private void setExitButton(Context context){
		mExitButton = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.mMyButtonSize, Global.mMyButtonSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mExitButton.setLayoutParams(params);
		setButtonState(mExitButton, false);
		mExitButton.setTextSize(Global.myExitInfoSize);
        mExitButton.setTextColor(Global.myExitInfoColor);
        mExitButton.setText(Global.myExitInfo);
        mExitButton.setGravity(Gravity.CENTER);
        
        mExitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setButtonState(mExitButton, true);
				mExitButton.setEnabled(false);
				
				Message message = new Message();
	            message.what = 6;
	            mHandler.sendMessage(message);
			}	
		});
	}
	
	/**
	 * Uses Global.mPressedBmp when flag is true and mDefaultBmp otherwise, both under DATA_FOLDER.
	 * A null view means the shutter button, and a missing file leaves the background unchanged.
	 */
	protected void setButtonState(View view, boolean flag){
		try{
			if(view == null)
				view = mShutterButton;
			
			String file = Global.DATA_FOLDER + (flag ? Global.mPressedBmp : Global.mDefaultBmp);
            File file2 = new File(file);
            
            if (file2.exists()) {
                FileInputStream inputStream = new FileInputStream(file2);
                view.setBackgroundDrawable(new BitmapDrawable(inputStream));
                inputStream.close();
            }
		}catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	private void setTipInfo(Context context){
		mCapTipTV = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		// Margins are in pixels, so the tip sits 28 pixels above the bottom edge.
		params.bottomMargin = 28;
		mCapTipTV.setLayoutParams(params);
		
		mCapTipTV.setTextSize(Global.myTipInfoSize);
		mCapTipTV.setTextColor(Global.myTipInfoColor);
        mCapTipTV.setText(Global.myTipInfo);
	}
}
