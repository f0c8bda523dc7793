/*
 * Rejects clicks that come too soon after the previous one. It keeps static state shared by every
 * caller: the last click time (accepted or rejected), the last accepted button id and the last
 * warning time.
 */
package com.pelvobex.tools.util;

/**
 * 按钮操作工具类
 * 
 */
public class ButtonUtil {
	private static String TAG = "ButtonUtil";
	private static long lastClickTime;
	private static long lastToastTime; // 上次提示框的时间
	private static int  lastButtonId = -1;
	private static long DIFF = 1000;

	/**
	 * 判断是否双击操作（默认时间间隔内不能操作两次 ）
	 * @return true|false
	 */
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(-1, DIFF);
	}
	
	/**
	 * 判断是否快速操作（默认时间间隔内不能操作两次 ）
	 * @param buttonId 按钮id
	 * @return true|false
	 */
	public static boolean isFastDoubleClick(int buttonId) {
		return isFastDoubleClick(buttonId, DIFF);
	}

	/**
	 * 判断是否快速操作（给定时间间隔内不能操作两次, 不同按钮为间隔的三分之一 ）
	 * @param buttonId 按钮id
	 * @param diff 判断的时间间隔
	 * @return true  操作过快
	 * @return false 允许操作
	 */
	public static boolean isFastDoubleClick(int buttonId, long diff) {
		long time = System.currentTimeMillis();
		long timeD = Math.abs(time - lastClickTime);
		// A different button is rejected only within a third of the interval. With diff 1000, a
		// click on another button 300 ms later is rejected (300 < 333), while one 400 ms later
		// passes. The lastClickTime > 0 test lets the very first call through.
		if (lastButtonId != buttonId && lastClickTime > 0 && timeD < diff/3) {
			LogUtil.e("xxxx", "lastButtonId != buttonId, too fast!");
			if(time - lastToastTime > 1800){ //1.8秒提示一次
				LogUtil.w(TAG, "温馨提示: 操作太快, 请稍候");
				lastToastTime = time;
			}
			// Rejected clicks still move the click time forward, so steady fast clicking keeps
			// being rejected.
			lastClickTime = time;
			return true;
		} else if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff){
			LogUtil.e("xxxx", "lastButtonId == buttonId, too fast!");
			if(time - lastToastTime > 1800){ //1.8秒提示一次
				LogUtil.w("温馨提示: 操作太快, 请稍候");
				lastToastTime = time;
			}
			lastClickTime = time;
			return true;
		} else {
			lastClickTime = time;
			lastButtonId = buttonId;
			return false;
		}
	}

}
