/*
 * Reads and writes typed app settings in Android SharedPreferences files opened with MODE_PRIVATE.
 * Each accessor opens the named file, then either reads one key with a caller-supplied fallback or
 * writes one key through an editor and commits. Overloads without a file name delegate to the
 * four-argument forms using SHAREDPREFERENCE_NAME. The named getter and setter pairs further down
 * each bind a private key and a fixed default to those string, int or boolean accessors, so a pair
 * always reads back what its setter stored.
 */
package com.pelvobex.tools.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedUtil {
	/**
	 * This is the file used by every overload without a fileName parameter, by both boolean
	 * accessors and by all the named pairs; it is a non-final static, so reassigning it at runtime
	 * redirects all of those calls to a different file.
	 */
	public static String SHAREDPREFERENCE_NAME = "CUAndroidMini";
	
	/**
	 * Each key constant holds its own identifier as its value, so the stored key text equals the
	 * field name; callers pass these as the key argument.
	 */
	public static String LOGINED_USERNAME = "LOGINED_USERNAME";
	public static String WDXX_MAIN_IP = "WDXX_MAIN_IP";
	public static String WDXX_MAIN_PORT = "WDXX_MAIN_PORT";
	public static String WDXX_BACKUP_IP = "WDXX_BACKUP_IP";
	public static String WDXX_BACKUP_PORT = "WDXX_BACKUP_PORT";
	public static String WDXX_PSAM_NO = "WDXX_PSAM_NO";
	public static String WDXX_AGENT_NAME = "WDXX_AGENT_NAME";
	public static String WDXX_AGENT_TEL = "WDXX_AGENT_TEL";
	public static String WDXX_AGENT_ADDR = "WDXX_AGENT_ADDR";
	public static String WDXX_CREATE_DATE = "WDXX_CREATE_DATE";
	
	/*发票*/
	public static String INVOICE_SET_PSAM = "INVOICE_SET_PSAM";
	
	
	public static String IMG_UPLOAD_URL = "IMG_UPLOAD_URL";
	public static String IMG_UPLOAD_PORT = "IMG_UPLOAD_PORT";
	public static String IMG_UPLOAD_USERNAME = "IMG_UPLOAD_USERNAME";
	public static String IMG_UPLOAD_PWD = "IMG_UPLOAD_PWD";
	
	
	
	
	
	
	
	public static String getString(Context ctx, String key, String defaultValue){
		return getString(ctx, SHAREDPREFERENCE_NAME, key, defaultValue);
	}
	
	/**
	 * Returns defaultValue when the key is absent; if the key holds a value of another type,
	 * SharedPreferences.getString throws ClassCastException rather than falling back.
	 */
	public static String getString(Context ctx, String fileName, String key, String defaultValue){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	public static void putString(Context ctx, String key, String value){
		putString(ctx, SHAREDPREFERENCE_NAME, key, value);
	}
	
	/**
	 * commit writes synchronously, so a getString issued after this returns already sees the new
	 * value.
	 */
	public static void putString(Context ctx, String fileName, String key, String value){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value); 
		editor.commit();
	}
	
	public static int getInt(Context ctx, String key, int defaultValue){
		return getInt(ctx, SHAREDPREFERENCE_NAME, key, defaultValue);
	}
	
	/**
	 * Same lookup rule as getString: defaultValue only when the key is missing, ClassCastException
	 * when it was stored with another type.
	 */
	public static int getInt(Context ctx, String fileName, String key, int defaultValue){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}
	
	public static void putInt(Context ctx, String key, int value){
		putInt(ctx, SHAREDPREFERENCE_NAME, key, value);
	}
	
	public static void putInt(Context ctx, String fileName, String key, int value){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value); 
		editor.commit();
	}
	
    /** 
     * 读取long
     */   
	public static long getLong(Context ctx, String fileName, String key, long defaultValue){
		// There is no default-file overload for long values, so every caller must name the file
		// explicitly.
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}
	
	 
	public static void putLong(Context ctx, String fileName, String key, long value){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value); 
		editor.commit();
	}
	
    /** 
     * 读取boolean
     */   
	public static boolean getBoolean(Context ctx, String key, boolean defaultValue){
		// Unlike the string and int accessors, the boolean pair has no fileName overload and
		// always uses SHAREDPREFERENCE_NAME.
		SharedPreferences sp = ctx.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}
	 
	public static void putBoolean(Context ctx, String key, boolean value){
		SharedPreferences sp = ctx.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value); 
		editor.commit();
	}
	
	/**
	 * Returns every entry of the named file keyed by name, each value boxed as the type it was
	 * stored with; a file with no entries gives an empty map.
	 */
	public static Map<String, ?> getAll(Context ctx, String fileName){
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getAll();
	}
	
	/*default apn name*/
	private static String KEY_DEFAULT_APN_NAME = "key_default_apn_name"; 
	public static String getDefaultApnName(Context ctx){
		// The fallback is null, not "", so callers must handle null until setDefaultApnName has
		// been called.
		return getString(ctx, KEY_DEFAULT_APN_NAME, null);
	}
	public static void setDefaultApnName(Context ctx, String value){
		putString(ctx, KEY_DEFAULT_APN_NAME, value);
	}
	
	/*default apn id*/
	private static String KEY_DEFAULT_APN_ID = "key_default_apn_id"; 
	public static String getDefaultApnID(Context ctx){
		// The id is kept as text, and the string "-1" comes back when nothing has been stored
		// under this key.
		return getString(ctx, KEY_DEFAULT_APN_ID, "-1");
	}
	public static void setDefaultApnID(Context ctx, String value){
		putString(ctx, KEY_DEFAULT_APN_ID, value);
	}
	
	/*apn name*/
	private static String KEY_APN_NAME = "key_apn_name"; 
	public static String getApnName(Context ctx){
		// Returns the fixed string shown when no APN name has been saved yet.
		return getString(ctx, KEY_APN_NAME, "cup.pos.nmapn");
	}
	public static void setApnName(Context ctx, String value){
		putString(ctx, KEY_APN_NAME, value);
	}

	/*apn id*/
	private static String KEY_APN_ID = "key_apn_id"; 
	public static String getApnID(Context ctx){
		return getString(ctx, KEY_APN_ID, "-1");
	}
	public static void setApnID(Context ctx, String value){
		putString(ctx, KEY_APN_ID, value);
	}

	/*pub out ip*/
	private static String KEY_APN_IP = "key_apn_ip"; 
	public static String getApnIP(Context ctx){
		// Address and port are both stored as strings, so any numeric check or parsing is left to
		// callers.
		return getString(ctx, KEY_APN_IP, "203.0.113.2");
	}
	public static void setApnIP(Context ctx, String value){
		putString(ctx, KEY_APN_IP, value);
	}
	
	/*pub out port*/
	private static String KEY_APN_PORT = "key_apn_port"; 
	public static String getApnPort(Context ctx){
		return getString(ctx, KEY_APN_PORT, "5001");
	}
	public static void setApnPort(Context ctx, String value){
		putString(ctx, KEY_APN_PORT, value);
	}
	
	/*mispos updatefile file name*/
	private static String MISPOS_UPDATE_FILENAME = "MisPosUpDateFileName";
	public static String getMisposUpdateFileName(Context ctx){
		// An empty string, not null, signals that no update file name has been recorded.
		return getString(ctx, MISPOS_UPDATE_FILENAME, "");
	}
	public static void setMisposUpdateFileName(Context ctx, String fileName){
		putString(ctx, MISPOS_UPDATE_FILENAME, fileName);
	}
	
	/*mispos update down status*/
	private static String MISPOS_UPDATE_DOWNOK = "MisPosUpDateDownOK";	
	public static boolean getMisposUpdateStatus(Context ctx){
		// Stored through the default-file boolean accessors; before any call to
		// setMisposUpdateStatus this reads false.
		return getBoolean(ctx, MISPOS_UPDATE_DOWNOK, false);
	}
	public static void setMisposUpdateStatus(Context ctx, boolean bDownOK){
		putBoolean(ctx, MISPOS_UPDATE_DOWNOK, bDownOK);
	}

	/*mispos update download breakpoint*/
	private static String MISPOS_UPDATE_CURPOS = "MisPosUpDateCurPos";	
	public static int getMisposUpdateBreakpoint(Context ctx){
		// Held as an int, so the saved position ranges up to Integer.MAX_VALUE; 0 is returned when
		// no position has been saved.
		return getInt(ctx, MISPOS_UPDATE_CURPOS, 0);
	}
	public static void setMisposUpdateBreakpoint(Context ctx, int nCurPos){
		putInt(ctx, MISPOS_UPDATE_CURPOS, nCurPos);
	}
	
	/*screen lock time*/
	private static String KEY_SCREEN_LOCK_TIME = "key_screen_lock_time1";
	public static String getScreenLockTime(Context ctx){
		// The timeout is stored and returned as a String, with "300" as the fallback, rather than
		// as an int.
		return getString(ctx, KEY_SCREEN_LOCK_TIME, "300");
	}
	public static void setScreenLockTime(Context ctx, String value){
		putString(ctx, KEY_SCREEN_LOCK_TIME, value);
	}
}
