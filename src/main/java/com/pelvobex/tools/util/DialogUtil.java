package com.pelvobex.tools.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 系统对话框工具集
 * 
 */
public class DialogUtil 
{
	private static ProgressDialog mProgress;
	/**
	 * 提示
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toast(Context context, String msg) 
	{
		toast(context, msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * 提示
	 * 
	 * @param context
	 * @param msg
	 * @param duration
	 */
	public static void toast(Context context, String msg, int duration) 
	{
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 提示（在UI线程执行）
	 * 
	 * @param activity
	 * @param msg
	 */
	public static void toast(final Activity activity, final String msg) 
	{
		toast(activity, msg, Toast.LENGTH_SHORT);	
	}
	
	/**
	 * 提示（在UI线程执行）
	 * 
	 * @param activity
	 * @param msgStr
	 * @param duration
	 */
	public static void toast(final Activity activity, final String msgStr, final int duration) 
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Toast.makeText(activity, msgStr, duration).show();
			}
		});		
	}

	/**
	 * 显示警告对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showMessage(Context context, String title, String msg) 
	{
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_menu_more)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 显示警告对话框（在UI线程执行）
	 * 
	 * @param activity
	 * @param titleStr
	 * @param msgStr
	 */
	public static void showMessage(final Activity activity,
			final String titleStr, final String msgStr)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				new AlertDialog.Builder(activity).setTitle(titleStr)
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage(msgStr).setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * 显示警告对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param listener
	 */
	public static void showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) 
	{
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_more)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", listener)
				.show();
	}

	/**
	 * 显示警告对话框（在UI线程执行）
	 * 
	 * @param activity
	 * @param titleStr
	 * @param messageStr
	 * @param listener
	 */
	public static void showMessage(final Activity activity,
			final String titleStr, final String messageStr,
			final DialogInterface.OnClickListener listener)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_menu_more)
						.setTitle(titleStr).setMessage(messageStr)
						.setPositiveButton("确定", listener).show();
			}
		});
	}

	/**
	 * 显示等待中动画
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void attachProgressDialog(Context context, String title,
			String msg) 
	{
		attachProgressDialog(context, title, msg, false);
	}

	/**
	 * 显示等待中动画
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param cancelable
	 */
	public static void attachProgressDialog(Context context, String title,
			String msg, boolean cancelable) 
	{
		// A dialog cancelled by the back key, or left behind by a destroyed activity, is replaced.
		if (mProgress == null || !mProgress.isShowing() || (mProgress.getOwnerActivity() != null && mProgress.getOwnerActivity().isDestroyed())) 
		{
			mProgress = new ProgressDialog(context);
			if (context instanceof Activity) 
			{
				mProgress.setOwnerActivity((Activity) context);
			}
			mProgress.setMax(100);
			mProgress.incrementProgressBy(1);
			mProgress.setTitle(title);
			mProgress.setMessage(msg);
			mProgress.setCancelable(cancelable);
			mProgress.show();
		} else 
		{
			mProgress.setTitle(title);
			mProgress.setMessage(msg);
		}
	}

	/**
	 * 显示等待中动画（在UI线程执行）
	 * 
	 * @param activity
	 * @param title
	 * @param msg
	 */
	public static void attachProgressDialog(final Activity activity,
			String title, String msg) 
	{
		attachProgressDialog(activity, title, msg, false);
	}

	/**
	 * 显示等待中动画（在UI线程执行）
	 * 
	 * @param activity
	 * @param titleStr
	 * @param msgStr
	 * @param enable 是否可取消
	 */
	public static void attachProgressDialog(final Activity activity,
			final String titleStr, final String msgStr, final boolean enable)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (mProgress == null || !mProgress.isShowing() || (mProgress.getOwnerActivity() != null && mProgress.getOwnerActivity().isDestroyed())) 
				{
					mProgress = new ProgressDialog(activity);
					mProgress.setOwnerActivity(activity);
					mProgress.setMax(100);
					mProgress.incrementProgressBy(1);
					mProgress.setTitle(titleStr);
					mProgress.setMessage(msgStr);
					mProgress.setCancelable(enable);
					mProgress.show();
				} else
				{
					mProgress.setTitle(titleStr);
					mProgress.setMessage(msgStr);
				}
			}
		});
	}

	/**
	 * 设置等待动画提示语
	 * 
	 * @param msg
	 */
	public static void setProgressDialog(String msg) 
	{
		if (mProgress != null) 
		{
			mProgress.setMessage(msg);
		}
	}

	/**
	 * 设置等待动画提示语（在UI线程执行）
	 * 
	 * @param activity
	 * @param msgStr
	 */
	public static void setProgressDialog(final Activity activity,
			final String msgStr) 
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (mProgress != null)
					mProgress.setMessage(msgStr);
			}
		});
	}

	/**
	 * 取消等待框
	 */
	public static void detachProgressDialog() 
	{
		if (mProgress != null) 
		{
			mProgress.dismiss();
			mProgress = null;
		}

	}

	/**
	 * 取消等待框（在UI线程执行）
	 */
	public static void detachProgressDialog(final Activity activity) 
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (mProgress != null) 
				{
					mProgress.dismiss();
					mProgress = null;
				}
			}
		});
	}
}
