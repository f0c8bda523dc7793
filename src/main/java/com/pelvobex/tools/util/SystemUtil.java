/*
 * Wraps PackageManager lookups and Intent launches for this and other apps. It reads version names
 * or labels for the running app, an installed package or an APK file on disk, and checks whether a
 * package is installed. It also starts activities by action or by component, with or without a
 * result code, and opens the system install and uninstall screens. The lookup and start methods
 * catch exceptions, print them and return "" or do nothing, while the install methods let
 * exceptions reach the caller. The app's own version name is cached in a static field after the
 * first successful lookup.
 */
package com.pelvobex.tools.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class SystemUtil {
	private static final String TAG = "SystemUtil";
	
	/**
	 * This cache is shared by all callers; once it holds a non-empty value, getVersionName returns
	 * it without querying PackageManager.
	 */
	private static String mStrVersionName = "";	

	public static String getVersionName(Context ctx) {
		if (!StringUtil.isEmptyOrNull(mStrVersionName)){
			return mStrVersionName;
		}

		try {
		    PackageManager packageManager = ctx.getPackageManager();
		    PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
		    // If getPackageInfo throws, this assignment is skipped and the cache keeps its
		    // previous value, so the next call tries the lookup again.
		    mStrVersionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns "" instead of a missing version name from the package.
		if (StringUtil.isEmptyOrNull(mStrVersionName)){
			return "";
		}

		return mStrVersionName;
	}
	
	//获取指定待安装apk的版本号
	public static String getUninstallApkVersionName(Context ctx, String apkPath)  
    {  
		String strVersionName = "";
		try {
	        PackageManager packageManager = ctx.getPackageManager();  
	        // getPackageArchiveInfo parses the APK file at apkPath without installing it and
	        // returns null when the file cannot be read, which leaves the result as "".
	        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	        if (packageInfo != null){
	        	strVersionName = packageInfo.versionName;
	        }  
		} catch (Exception e) {
			e.printStackTrace();  
		}
        
        return strVersionName;
    } 
	
	// 获取指定的已安装apk的版本号
	public static String getInstallApkVersionName(Context ctx, String packageName) {
		String strVersionName = "";
		try {
		    PackageManager packageManager = ctx.getPackageManager();  
		    // Throws NameNotFoundException when the package is not installed; the catch turns that
		    // into "".
		    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        if (packageInfo != null){
	        	strVersionName = packageInfo.versionName;
	        }  
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return strVersionName;
    } 
	
	// 获取指定的已安装apk的ApplicationName
	public static String getApplicationName(Context ctx, String packageName) {
		String strApkName = "";
		try{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// The label comes from the package's ApplicationInfo, and any failure on the way
			// yields "".
			strApkName = pm.getApplicationLabel(packageinfo.applicationInfo).toString();
		}catch (Exception e) {
			e.printStackTrace();
			strApkName = "";
		}
		
		return strApkName;
    } 

    /**
     * 判断程序是否安装
     * 
     * @param context
     * @param packName
     *            包名
     * @return true 安装 ；false 未安装
     */
    public static boolean apkIsInstall(Context context, String packName) {
        boolean apkInstalled = false;
        PackageInfo packageInfo = null;
        try {
            // Only NameNotFoundException is caught here, so packageInfo stays null and the method
            // reports false.
            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            apkInstalled = false;
            LogUtil.w(TAG, packName + " not installed");
        } else {
            apkInstalled = true;
            LogUtil.i(TAG, packName + " is installed");
        }
        return apkInstalled;
    }
	
	//启动手机上安装的apk程序
	public static void startApkWithRequestCode(Activity activity, String action, int requestCode){
		// Implicit intent by action: if no activity handles it, the ActivityNotFoundException is
		// caught and nothing starts; otherwise the result arrives in the activity's
		// onActivityResult with requestCode.
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	//启动手机上安装的apk程序
	public static void startApk(Context ctx, String packageName, String activityName){
		try {
			// ComponentName takes the package and the fully qualified activity class name; the
			// intent targets exactly that activity.
			ComponentName cn = new ComponentName(packageName, activityName);
			Intent intent = new Intent();
			intent.setComponent(cn);
			// Starting from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws, and that
			// exception is caught here like any other.
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//启动手机上安装的apk程序
	public static void startApkWithRequestCode(Activity activity, String packageName, String activityName, int requestCode){
		try {
			ComponentName cn = new ComponentName(packageName, activityName);
			Intent intent = new Intent();
			intent.setComponent(cn);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//安装指定路径下apk程序
	public static void installApk(File apkFile, Context context){
		installApk(apkFile, context, false);
	}
	
	//安装指定路径下apk程序
	public static void installApk(File apkFile, Context context, boolean isNewTask){
		// Unlike the start methods, this does not catch exceptions, so an intent no activity can
		// handle reaches the caller.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		if (isNewTask){
			// setFlags replaces any flags on the intent; callers starting from a non-Activity
			// context need isNewTask true.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);  
	}
	
	//安装指定路径下apk程序
	public static void installApkWithRequestCode(File apkFile, Activity activity, int requestCode){
		installApkWithRequestCode(apkFile, activity, false, requestCode);
	}
	
	//安装指定路径下apk程序
	public static void installApkWithRequestCode(File apkFile, Activity activity, boolean isNewTask, int requestCode){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		if (isNewTask){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}			
		activity.startActivityForResult(intent, requestCode);  
	}
	
	public static void uninstallAPK(Context ctx, String packageName){
		try {
            // ACTION_DELETE with a package: URI opens the system uninstall prompt, and the package
            // is removed only if the user confirms.
            Uri packageURI = Uri.parse("package:"+packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            ctx.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.v(TAG, "本机上未找到早版本的apk");
        }
	}
}
