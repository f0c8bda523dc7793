/*
 * Reads the default display's width and height in pixels from the WindowManager system service.
 */
package com.pelvobex.tools.util;

import android.content.Context;
import android.view.WindowManager;

/**
 * 显示工具集
 */
public class DisplayUtil 
{
	/**
	 * 获取设备屏幕的窗口信息
	 * @param context 上下文
	 * @return [0]=width,[1]=height
	 */
	public static int[] getScreenParams(Context context)
	{
		try
		{
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			return new int[]{wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight()};
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// This method signals failure with null, while the single-value getters below signal it
		// with -1.
		return null;
	}
	/**
	 * 获取设备屏幕宽度
	 */
	public static int getScreenWidth(Context context)
	{
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// A null service falls through to the -1 return instead of throwing.
			if( wm != null)
			{
				return wm.getDefaultDisplay().getWidth();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 获取设备屏幕高度
	 */
	public static int getScreenHeight(Context context)
	{
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if( wm != null)
			{
				return wm.getDefaultDisplay().getHeight();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}
}
