/*
 * Android helpers that read connectivity, Wi-Fi, SIM and cell details from system services and
 * manage the device's APN entries. Most readers wrap the service call in try/catch and return a
 * fallback (false, null, -1, a zeroed array or a default label) instead of throwing. On SDK 10 and
 * below, APN creation and switching write directly to the telephony carriers provider. On newer
 * SDKs they launch a separate SwitchApn activity from the caller's Activity, then block on the
 * shared semaphore until setApnOperationResult puts the outcome in mSwitchApnRes. APN IDs that are
 * found or created are saved through SharedUtil.
 */
package com.pelvobex.tools.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.concurrent.Semaphore;

public class NetworkUtil {
	private final static String TAG = "NetworkUtil";

	// IMEI
	private static String mStrImei = "";
	// 操作APN是否成功
	public static Semaphore mSemSwitchApn = new Semaphore(0);
	/**
	 * Outcome from the SwitchApn activity; -1 is treated as failure and any other value as success
	 * (for addVpn, the new APN ID). It is not reset between operations.
	 */
	public static int mSwitchApnRes = -1;

	/**
	 * 检测当前是否使用WIFI网络
	 */
	public static boolean checkIsUseWIFI(Context context) {
		try {
			// 获取当前激活的网络连接信息
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null; the resulting exception
			// is caught and reported as false.
			int netType = networkInfo.getType();// 获取网络类型
			return (netType == ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 检测WIFI是否已启用
	 */
	public static boolean isWifiEnabled(Context context) {
		try {
			// 获取WifiManager
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取当前手机的IMEI码
	 */
	public static String getImei(Context context) {
		if (!StringUtil.isEmptyOrNull(mStrImei)) {
			return mStrImei;
		}
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only a successful read is cached; on failure the fixed fallback below is returned
			// but not stored, so the next call tries again.
			mStrImei = manager.getDeviceId();
			return mStrImei;
		} catch (Exception e) {
			e.printStackTrace();
			return "000000000000000";// 如果获取通信信息失败
		}
	}

	/**
	 * 获取SIM卡位置区信息
	 */
	public static int[] getLacci(Context context) {
		int[] mLacci = new int[2];
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation gsm = (GsmCellLocation) manager.getCellLocation();
			// 位置区编码
			mLacci[0] = gsm.getLac();
			// 基站编号
			mLacci[1] = gsm.getCid();
			return mLacci;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, for example when the cell location is not a
		// GsmCellLocation and the cast fails.
		mLacci[0] = 0;
		mLacci[1] = 0;
		return mLacci;
	}

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean isConnect(Context context) {
		try {

			LogUtil.d(TAG, "is connnect  start");// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					LogUtil.e(TAG, "is connnect  ok");
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e(TAG, "is connnect  false");
		return false;
	}

	/**
	 * 判断当前网络类别
	 */
	public static String getNetWorkType(Context context) {
		String netWorkType = "移动网络"; // 联网方式
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// With no active network this throws, and the initial 移动网络 label is returned;
			// getSystemService sits outside the try, so its failures do propagate.
			int type = connectivity.getActiveNetworkInfo().getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				netWorkType = "移动网络";
				break;
			case ConnectivityManager.TYPE_WIFI:
				netWorkType = "WIFI网络";
				break;
			default:
				netWorkType = "其它网络";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netWorkType;
	}

	/**
	 * 获取SIM卡状态
	 */
	public static int getSimState(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failed lookup.
			return -1;
		}
	}

	/**
	 * 获取用户手机号码
	 */
	public static String getUserTel(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取SIM运营商信息
	 */
	public static String getSimOperator(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取当前使用的APN
	 */
	public static ApnNode getCurrentAPN(Context context) {
		Cursor cursor = null;
		ApnNode apnNode = new ApnNode();
		// Reads the preferred-APN row. If several rows come back, the last one fills apnNode; an
		// empty cursor gives an ApnNode with nothing set, and a null cursor gives null.
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		// 查询当前首选的APN
		cursor = context.getContentResolver().query(uri, null, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		while (cursor != null && cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String apnName = cursor.getString(cursor.getColumnIndex("apn"));
			String apnProxy = cursor.getString(cursor.getColumnIndex("proxy"));
			String apnPort = cursor.getString(cursor.getColumnIndex("port"));

			apnNode.setApnID(id);
			apnNode.setApnName(apnName);
			apnNode.setApnIP(apnProxy);
			apnNode.setApnPort(apnPort);
		}
		if (cursor != null) {
			cursor.close();
		}
		return apnNode;
	}

	/** 查找系统APN */
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");
	/** 设置系统的apn接口 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 检测APN账号是否存在
	 * 
	 * @return int 返回该apn 的 ID，为-1 表示不存在
	 */
	public static int checkApn(Context context, String apnName, String ip,
			String port) {
		// Stays -1 unless a row matches exactly; IDs are read as short.
		short apnID = -1;

		// 读取当前apn 的信息，判断是否存在要设置的apn
		Cursor cursor = context.getContentResolver().query(APN_URI, null,
				"apn like ?", new String[] { "%" + apnName + "%" }, null);
		while (cursor != null && cursor.moveToNext()) {
			String _apnName = cursor.getString(cursor
					.getColumnIndex("apn"));
			String _ip = cursor.getString(cursor
					.getColumnIndex("proxy"));
			String _port = cursor.getString(cursor
					.getColumnIndex("port"));
			if (apnName.equals(_apnName) && ip.equals(_ip)
					&& port.equals(_port)) {
				// If several rows match exactly, the last one's ID is returned.
				apnID = cursor
						.getShort(cursor.getColumnIndex("_id"));
				LogUtil.v(TAG, "find the right apn record, ID=" + apnID);
				// Stores the ID only while the saved value is still the string -1, so an ID saved
				// earlier is never overwritten here.
				if (SharedUtil.getApnID(context).equals("-1")) {
					SharedUtil.setApnID(context, String.valueOf(apnID));
					LogUtil.i(TAG, "update apn id in sp, ID=" + apnID);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return apnID;
	}

	/**
	 * 设置切换APN操作的返回值
	 */
	public static void setApnOperationResult(String result) {
		try {
			// A non-numeric result throws before release(), so a thread waiting in addVpn or
			// switchApn stays blocked.
			mSwitchApnRes = Integer.parseInt(result);
			mSemSwitchApn.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加APN
	 * 
	 * @param context
	 *            环境参量
	 * @param apnName
	 *            要添加的apn 名称
	 * @param ip
	 *            要添加的代理
	 * @param port
	 *            要添加的端口
	 */
	public static int addVpn(Context context, String apnName, String ip,
			String port) {
		short apnID = -1;
		int androidVersion = Build.VERSION.SDK_INT;

		// SDK 10 and below: insert the row straight into the carriers table.
		if (androidVersion <= 10) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues value = new ContentValues();
			LogUtil.v(TAG, "APN名称为: " + apnName + ", " + "代理: " + ip + ", " + "端口: "
					+ port);
			value.put("name", "联通公网");
			value.put("apn", apnName);
			value.put("type", "default,supl");
			String numeric = getSimOperator(context);
			if (!StringUtil.isEmptyOrNull(numeric)) {
				value.put("numeric", numeric);
				// Splits the operator numeric into MCC (first three digits) and MNC (the rest);
				// for example, "12345" gives mcc "123" and mnc "45".
				value.put("mcc", numeric.substring(0, 3));
				value.put("mnc", numeric.substring(3,
						numeric.length()));
			} else {
				value.put("numeric", "");
				value.put("mcc", "");
				value.put("mnc", "");
			}
			value.put("proxy", ip);
			value.put("port", port);
			value.put("mmsproxy", "");
			value.put("mmsport", "");
			value.put("user", "");
			value.put("server", "");
			value.put("password", "");
			value.put("mmsc", "");
			Cursor c = null;
			try {
				// insert returns the new row's URI or null; the row is queried again to read its
				// _id.
				Uri uri = resolver.insert(APN_URI, value);
				if (uri != null) {
					c = resolver.query(uri, null, null, null, null);
					int index = c.getColumnIndex("_id");
					c.moveToFirst();
					apnID = c.getShort(index);
					LogUtil.v(TAG, "insert new APN ok, id=" + apnID);
				} else {
					LogUtil.e(TAG, "insert new APN failed!");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogUtil.e(TAG, "insert new APN exception!");
			}
			if (c != null) {
				c.close();
			}
			// Saved even when the insert failed, so the stored ID can become -1.
			SharedUtil.setApnID(context, String.valueOf(apnID));
			return apnID;
		} else {
			// On newer SDKs the context must be an Activity; operate_type 01 with request code 1
			// asks the SwitchApn activity to add the APN.
			ComponentName componentName = new ComponentName(
					"com.pelvobex.switchapn",
					"com.pelvobex.switchapn.SwitchApn");
			Intent it = new Intent();
			it.setComponent(componentName);
			it.putExtra("operate_type", "01");
			it.putExtra("apn_name", apnName);
			it.putExtra("apn_ip", ip);
			it.putExtra("apn_port", port);
			((Activity) context).startActivityForResult(it, 1);

			try {
				// Blocks this thread until setApnOperationResult releases a permit; an interrupt
				// falls through and uses whatever mSwitchApnRes holds.
				mSemSwitchApn.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mSwitchApnRes == -1) {

				LogUtil.e(TAG, "insert new APN failed!");
			} else {
				SharedUtil.setApnID(context, String.valueOf(mSwitchApnRes));
				LogUtil.e(TAG, "insert new APN ok!");
			}
			return mSwitchApnRes;
		}
	}

	/**
	 * 切换APN
	 * 
	 * @param context
	 * @param apnID
	 *            切换到的apn 的ID
	 */
	public static boolean switchApn(Context context, String apnID) {
		if (Build.VERSION.SDK_INT <= 10) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			// apnID must be a decimal integer string; parseInt failures are not caught here.
			values.put("apn_id", Integer.parseInt(apnID));
			try {
				resolver.update(PREFERRED_APN_URI, values, null, null);
				Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {
						"name", "apn" }, "_id=" + Integer.parseInt(apnID),
						null, null);
				// Success depends only on the query returning a cursor; its rows are not
				// inspected.
				if (c != null) {
					c.close();
					LogUtil.i(TAG, "switch APN ok!");
					return true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			LogUtil.e(TAG, "switch APN failed!");
			return false;
		} else {
			try {
				ComponentName componentName = new ComponentName(
						"com.pelvobex.switchapn",
						"com.pelvobex.switchapn.SwitchApn");
				Intent it = new Intent();
				it.setComponent(componentName);
				// operate_type 03 with request code 3 asks for a switch; a failed launch, such as
				// a context that is not an Activity, returns false before any wait.
				it.putExtra("operate_type", "03");
				it.putExtra("apn_id", String.valueOf(apnID));
				((Activity) context).startActivityForResult(it, 3);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			try {
				// Same wait as in addVpn; any value other than -1 counts as success.
				mSemSwitchApn.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mSwitchApnRes == -1) {
				LogUtil.e(TAG, "switch APN failed!");
				return false;
			} else {
				LogUtil.i(TAG, "switch APN ok!");
				return true;
			}
		}
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Any exception from the Wi-Fi service yields null.
			return wifiInfo.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
