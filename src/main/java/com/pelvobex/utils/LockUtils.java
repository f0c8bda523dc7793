/*
 * Declares the operations a Bluetooth lock driver must provide, from opening and clock setting to
 * card, key and record management, and hands out the driver through a static factory. getInstance
 * saves the Context in a static field and, while type is 2, stores LockUtilBLE.createInstance() in
 * mLockUtil and returns it; with any other type it returns whatever mLockUtil already holds. The
 * only concrete logic besides the flag setter is overrideTime, which flattens a date-time string
 * into digits.
 */
package com.pelvobex.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.pelvobex.listener.BatvolCallback;
import com.pelvobex.listener.GetTimeCallback;
import com.pelvobex.listener.KeysUpdateCallback;
import com.pelvobex.listener.OpenLockCallback;
import com.pelvobex.listener.ReadIdCardCallBack;
import com.pelvobex.listener.ReadRfidCardCallback;
import com.pelvobex.listener.ReadRfidCardListCallback;
import com.pelvobex.listener.ReadVersionCallback;
import com.pelvobex.listener.RecordCountCallback;
import com.pelvobex.listener.RfidCardCallback;
import com.pelvobex.listener.RfidHisOpenDoorCallback;
import com.pelvobex.listener.UpdateKeyCallBack;
import com.pelvobex.utils.blueutil.LockUtilBLE;

import java.util.ArrayList;
import java.util.List;

public abstract class LockUtils {

    /**
     * Static and public, so every caller shares the last driver that getInstance stored.
     */
    public static LockUtils mLockUtil;
    /**
     * Overwritten by each getInstance call; protected so drivers can read it.
     */
    protected static Context context;
    public String[] keys;
    public BluetoothManager mBluetoothManager;
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * Starts empty; nothing in this class adds to it.
     */
    public List<BluetoothDevice> mDevList = new ArrayList<>();
    /**
     * Defaults to false; this class only stores it through setIsNeedScan.
     */
    public boolean isNeedScan = false;

    public LockUtils() {

    }

    /**
     * Calls createInstance on every invocation while type is 2, replacing mLockUtil with its
     * result each time.
     */
    public static LockUtils getInstance(Context context) {
        LockUtils.context = context;
        if (type == 2) {
            mLockUtil = LockUtilBLE.createInstance();
        }
        return mLockUtil;
    }

    /**
     * Defaults to 2, the only value getInstance acts on; with any other value the factory returns
     * mLockUtil as it stands, null if never assigned.
     */
    public static int type = 2;

    public static String mfilepath;
    public static String fileCRC;
    public static String mfilename;

    public void setIsNeedScan(boolean b) {
        isNeedScan = b;
    }


    public abstract void OpenLockbyBlue(String mac, OpenLockCallback ld);

    public abstract void OpenLockbyBlue(String strName, String feeExpTime, String strEndTime, RfidCardCallback ld);


    public abstract void blueToothDisconnect();

    public abstract boolean blueToothIsConnect();

    public abstract boolean blueToothIsEnable();

    //开始扫描
    public abstract boolean scan(Handler handler, BluetoothAdapter.LeScanCallback callback, int duration);

    public abstract void stopScan();

    public abstract boolean updateM3(String strName, ReadVersionCallback ld) throws Exception;

    public abstract void init();

    public abstract int doConnect(int timeout, String mac);

    public abstract void close();

    public abstract void disconnect();

    public abstract void updateLockKeys(String mac, int lockId, String[] pwds, KeysUpdateCallback callback);

    public abstract void doGetRecordCount(String mac, RecordCountCallback callback);

    public abstract int delRecord();


    // 蓝牙电压
    public abstract void getBatVolbyblue(String strName, BatvolCallback callback);

    public abstract String getPowerNew();


    public abstract void ReadLockRecord(String strName, RfidHisOpenDoorCallback cb);

    public abstract void setTimebyBlue(String strTime, String strName, RfidCardCallback ld);

    public abstract void setTimebyBlueNotDisc(String strTime, String strName, RfidCardCallback ld);

    public abstract void getTimebyBlue(String strName, GetTimeCallback cb);


    public abstract void AddRfidCard(String strName, String addtype, String strCard, String strPersonName, String strTimestart, String strTimeEnd, int beAuthId, RfidCardCallback ld);

    public abstract void setKeys(String[] pwd);

    public abstract String[] getKeys();

    public abstract void DelLockData(String deltype, String strName, RfidCardCallback ld);

    public abstract void DelLockDataNoDiscon(String deltype, String strName, RfidCardCallback ld);

    public abstract void delRfidCard(String deltype, String strName, String strCard, RfidCardCallback ld);

    public abstract void updateKeyCard(String strName, String[] keys, int lockId, UpdateKeyCallBack cb);

    public abstract void setTheServer(String host, int portN, String url);

    public abstract void setServiceTime(String strTime, String strName, boolean isDis, RfidCardCallback ld);

    public abstract void ReadDeviceVersion(String strName, ReadVersionCallback ld);

    public abstract void readRfidCardList(String strName, ReadRfidCardListCallback cb);

    public abstract void readRfidCardNums(String strName, RecordCountCallback callback);

    public abstract void readIdCard(String strName, ReadIdCardCallBack cb);

    public abstract void ReadRfidCard(String strName, ReadRfidCardCallback ld);

    // "yyyy-MM-dd HH:mm:ss" 转为 "yyyyMMddHHmmss"
    public String overrideTime(String time) {
        String dataTime = "";
        String[] timeobj = time.split(" ");
        if (timeobj.length > 1) {
            String[] dates = timeobj[0].split("-");
            String[] times = timeobj[1].split(":");
            for (int i = 0; i < dates.length; i++) {
                dataTime += dates[i];
            }
            for (int i = 0; i < times.length; i++) {
                dataTime += times[i];
            }
            LogUtils.e(dataTime);
            return dataTime;
        }
        LogUtils.e(time);
        return time;
    }

}
