/*
 * Drives a Bluetooth LE door lock through a shared SYDReaderHelper. Each public operation either
 * looks the lock up by name in the inherited mDevList or, when isNeedScan is set, starts a
 * 15-second LE scan and records in flag which operation to resume. A scan match posts the address
 * to mStopScanHandler, which dispatches on flag to the matching private worker; a timeout posts an
 * empty message that leads to the not-found branch instead. Each worker is an AsyncTask whose
 * background step first blocks in IsBLEConSuc until the lock reports state 1, then issues protocol
 * calls and maps their return codes to a message for the caller's callback. init must run before
 * any operation because it creates mIdUtil.
 */
package com.pelvobex.utils.blueutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jy.lock.R;
import com.pelvobex.SYDReader.Commen;
import com.pelvobex.SYDReader.SYDReaderHelper;
import com.pelvobex.bluetooth.CalcCrc;
import com.pelvobex.SYDReader.hodble.BLEDeviceCallback;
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
import com.pelvobex.model.LockCard;
import com.pelvobex.model.OpenDoorResoponse;
import com.pelvobex.tools.util.CommenUtil;
import com.pelvobex.utils.Busi_Idcard_device;
import com.pelvobex.utils.Common;
import com.pelvobex.utils.LockUtils;
import com.pelvobex.utils.LogUtils;
import com.pelvobex.utils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Operation arguments are kept in fields because a scan ends asynchronously, and mStopScanHandler
 * reads them back when it resumes the pending operation. Only one pending operation is tracked at
 * a time: a new call overwrites flag, strName and the stored callback for its kind.
 */
public class LockUtilBLE extends LockUtils implements BLEDeviceCallback {
    String TAG = LockUtilBLE.class.getSimpleName();
    /**
     * Set on the first createInstance call and returned unchanged by every later one.
     */
    public static LockUtilBLE mLockUtilBle = null;
    /**
     * Name that MyLeScanCallback compares with each advertised device name during a scan started
     * by scanDev.
     */
    private String strName;    //蓝牙名称
    private String devName;    //蓝牙名称
    private String mSv;        //版本字符串
    /**
     * Result text of the firmware upgrade in updateLock, read back in its onPostExecute.
     */
    private String mStrGlobal;
    /**
     * Static, so every instance shares the protocol helper created by init; every worker, connect
     * and disconnect goes through it.
     */
    public static SYDReaderHelper mIdUtil;
    /**
     * Most recently started worker task; each worker's onPostExecute sets it back to null, except
     * readIdCardInfo, whose onPostExecute is empty.
     */
    private AsyncTask<String, Void, Void> mTask = null;
    private String strAddr;    //蓝牙地址
    private String strEndTime;    //授权结束时间
    private String feeExpTime;    //费用有效期
    private String deltype;
    private String addtype;
    /**
     * Type and number of the last card read by readRfid, stored as strings after a successful
     * read.
     */
    private String cardstr = null;
    private String cardstrtype = null;
    public Busi_Idcard_device midHandler = null;
    /**
     * Key strings sent by Mini_authentic_key_init_mid before the authenticated commands (unlock,
     * add, delete, service time); filled by setKeys or updateKeyCard.
     */
    public String[] keys;   // 密钥
    /**
     * Records per page when the card list and unlock history are fetched; for example 45 records
     * are fetched as pages of 20, 20 and 5.
     */
    private final int PAGESIZE = 20;//分页处理
    private String strCard;
    private String strTimestart;
    private String strTimeEnd;
    private String strPersonName;
    private int beAuthId;
    private String strTime;
    private int lockId;
    /**
     * Filled by readRfidCardListDo and cleared before each successful parse, so it holds only the
     * latest list read from a lock.
     */
    private HashSet<LockCard> mListIDcard = new HashSet();
    /**
     * isStar is true while a scan started here is running; isFound turns true when the scan
     * callback sees the target name. mStopScanHandler resets both after every dispatch.
     */
    public boolean isFound = false, isStar = false;
    /**
     * Operation tag passed to scanDev by the public method that started the scan; mStopScanHandler
     * compares it with fixed strings to pick the worker to resume.
     */
    private String flag = "";

    /**
     * Callback and handler supplied by the caller of scan(); only runscan uses them, to stop that
     * scan and notify the caller.
     */
    private BluetoothAdapter.LeScanCallback runscanCallback;
    private Handler scanHandler;
    protected MyLeScanCallback myLeScanCallback;
    private OpenLockCallback myOpenLockbyBlueCallback;
    private RfidHisOpenDoorCallback hisOpenDoorCallback;
    private ReadRfidCardListCallback readRfidCardListCallback;
    private RecordCountCallback myRecordCountCallback;
    private RfidCardCallback rfidCardCallback;
    private ReadRfidCardCallback readRfidCardCallback;
    private GetTimeCallback mGetTimeCallback;
    private BatvolCallback batvolCallback;
    private ReadVersionCallback versionCallback;
    private ReadIdCardCallBack readIdCardCallBack;
    private UpdateKeyCallBack updateKeyCallBack;

    /**
     * Timeout for scanDev, posted 15000 ms after the scan starts and removed by mStopScanHandler
     * once the target is found. If the scan is still running it stops it and posts a message whose
     * address is empty; isFound is still false, so the handler takes the operation's not-found
     * branch.
     */
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            // The isStar check keeps a stale timeout from stopping the scan again or posting a
            // second not-found message after the scan callback already ended the scan on a match.
            if (isStar) {
                mBluetoothAdapter.stopLeScan(myLeScanCallback);
                LogUtils.e("======结束了=搜索===22222===" + isFound);
                isStar = false;
                Message msg = new Message();
                msg.obj = "";
                msg.what = 0;
                mStopScanHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Timeout for the caller-driven scan(): it stops the scan with the caller's own callback and
     * sends what = 101 to the caller's handler, which is how that caller learns the scan window
     * has closed.
     */
    private final Runnable runscan = new Runnable() {

        @Override
        public void run() {
            if (isStar) {
                mBluetoothAdapter.stopLeScan(runscanCallback);
                LogUtils.e("======结束了=搜索===22222===" + isFound);
                isStar = false;
                Message msg = new Message();
                msg.what = 101;
                scanHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Cleared before each connect wait and set by onDeviceStateChange; IsBLEConSuc polls it to
     * know that the lock has answered.
     */
    private boolean mIsBLEConSuc = false;
    /**
     * Set true by DelLockData, false by DelLockDataNoDiscon and to the caller's value by
     * setServiceTime; it is read only when a scan resumes upDateServiceTime.
     */
    boolean isDisConnect = true;

    /**
     * Creates the object on the first call and returns that same object afterwards; the result
     * still needs init before any lock operation.
     */
    public static LockUtils createInstance() {
        if (mLockUtilBle == null) {
            mLockUtilBle = new LockUtilBLE();
        }
        return mLockUtilBle;
    }

    /**
     * Clears mDevList, so every previously found device is forgotten, then starts an LE scan with
     * a fresh MyLeScanCallback and arms the 15-second timeout. isStar is set even when startLeScan
     * returns false, so the timeout still fires and the operation is reported as not found.
     */
    protected void scanDev(String strName, String flag) {
        isFound = false;
        this.devName = strName;//保存蓝牙名称
        mDevList.clear();
        this.flag = flag;
        myLeScanCallback = new MyLeScanCallback();
        // The adapter is fetched again from the system service through the inherited context on
        // every scan.
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        boolean bb = mBluetoothAdapter.startLeScan(myLeScanCallback);
        if (bb) {
            LogUtils.e("======搜索开启成功======");
        } else {
            LogUtils.e("======搜索开启失败======");
        }
        isStar = true;
        // The timeout goes to the same handler that later receives the match message, so
        // removeCallbacks(run) in that handler cancels it.
        mStopScanHandler.postDelayed(run, 15000);
    }

    /**
     * Starts a scan only when the adapter state is STATE_ON and returns false otherwise. On
     * success runscan is posted to the caller's handler after scanTime seconds, e.g. scanTime 10
     * gives 10000 ms. Results go straight to the caller's callback; nothing here filters devices
     * or fills mDevList.
     */
    @Override
    public boolean scan(Handler handler, BluetoothAdapter.LeScanCallback leScanCallback, int scanTime) {
        runscanCallback = leScanCallback;
        scanHandler = handler;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        int b = mBluetoothAdapter.getState();

        if (b == BluetoothAdapter.STATE_ON) {
            //开始搜索
            boolean mb = mBluetoothAdapter.startLeScan(runscanCallback);
            if (mb) {
                LogUtils.e("======搜索开启成功======");
                isStar = true;
                handler.postDelayed(runscan, scanTime * 1000);
            } else {
                LogUtils.e("======搜索开启失败======");
                isStar = false;
            }
            return mb;

        } else {
            isStar = false;
            return false;
        }

    }

    /**
     * Creates the object whose handler receives ID card reader messages and the protocol helper
     * bound to that handler. Passing this registers the class as the BLEDeviceCallback, so
     * connection states arrive in onDeviceStateChange, which the wait in IsBLEConSuc depends on.
     */
    @Override
    public void init() {
        midHandler = new Busi_Idcard_device(context);
        int type = 4;
        mIdUtil = new SYDReaderHelper(midHandler.mHandler, context, type, this);
    }

    /**
     * Drops the BLE link first, then closes the helper; both calls need init to have created
     * mIdUtil.
     */
    @Override
    public void close() {

        mIdUtil.getBleDevice().disconnect();
        mIdUtil.close();
    }

    /**
     * Reads one card id through the lock. onReadPre fires before any lookup. Without scanning, the
     * lock must already be in mDevList under exactly this name, otherwise the caller gets -2 at
     * once; with scanning, the read resumes from mStopScanHandler under the flag ReadRfidCard.
     */
    @Override
    public void ReadRfidCard(String strName, ReadRfidCardCallback rfidCardCallback) {
        rfidCardCallback.onReadPre();
        this.strName = strName;
        this.readRfidCardCallback = rfidCardCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    readRfid(dev.getAddress(), rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "ReadRfidCard");
        }

    }

    /**
     * Both callers pass a device address in the parameter named strName, and it goes to
     * IsBLEConSuc as the connect target. On failure the raw ret reaches onReadFial: -4 when the
     * connection fails, otherwise the helper's own code.
     */
    private void readRfid(String strName, ReadRfidCardCallback rfidCardCallback) {
        mTask = new AsyncTask<String, Void, Void>() {

            int ret = -1;
            // Output buffers filled by Mini_Get_CardID_mid: the type, the length in the first
            // byte, and up to 40 id bytes.
            byte[] card_id_type = new byte[2];
            byte[] card_id_len = new byte[2];
            byte[] card_id = new byte[40];
            int cardid = 0;
            String mResultMsg = "";

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (IsBLEConSuc(5, strName) == 1) {
                        LogUtils.e("蓝牙连接上了==========");
                        ret = mIdUtil.Mini_Get_CardID_mid((byte) 0, card_id_type, card_id_len, card_id);
                        if (ret == 1) {
                            //成功
                        } else {
                            mResultMsg = "卡号读取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (1 != ret) {
                    rfidCardCallback.onReadFial(mResultMsg, ret);
                } else {
                    String strid;
                    // Type 'A' ids are four little-endian bytes turned into a decimal string; e.g.
                    // bytes 10 27 00 00 (hex) give 0x2710 = 10000. Other types are rendered by
                    // Commen.hax2str over the first card_id_len[0] bytes.
                    if ((char) card_id_type[0] == 'A') {
                        cardid = card_id[0] & 0xff;
                        cardid |= ((card_id[1] << 8) & 0xff00);
                        cardid |= ((card_id[2] << 16) & 0xff0000);
                        cardid |= ((card_id[3] << 24) & 0xff000000);
                        strid = String.valueOf(cardid);
                    } else {
                        strid = Commen.hax2str(card_id, 0, card_id_len[0]);
                    }
                    // trim removes the padding left in the two-byte type buffer before the type is
                    // stored and handed to the caller.
                    cardstrtype = new String(card_id_type).trim();
                    cardstr = strid;
                    rfidCardCallback.onReadSucc(mResultMsg, cardstrtype, cardstr);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Stores every argument in fields before choosing a path, because a scan-based add is rebuilt
     * from those fields in mStopScanHandler under the flag AddRfidCard. Without a scan, a name
     * missing from mDevList is reported as -2 immediately.
     */
    @Override
    public void AddRfidCard(String strName, String addtype, String strCard, String strPersonName,
                            String strTimestart, String strTimeEnd, int beAuthId, RfidCardCallback rfidCardCallback) {
        rfidCardCallback.onRfidPre();

        this.strAddr = "";
        this.strName = strName;
        this.addtype = addtype;

        this.strCard = strCard;
        this.strTimestart = strTimestart;
        this.strTimeEnd = strTimeEnd;
        this.strPersonName = strPersonName;
        this.beAuthId = beAuthId;
        this.rfidCardCallback = rfidCardCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    addRfid(dev.getAddress(), addtype, strCard, strPersonName, strTimestart, strTimeEnd, beAuthId,
                            rfidCardCallback);
                    break;
                }
            }

            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请重试", -2);
            }
        } else {
            scanDev(strName, "AddRfidCard");
        }
    }

    /**
     * Writes a wristband (addtype A) or a card (addtype B) to the lock with its validity window
     * and beAuthId. The payload is built in onPreExecute on the calling thread; the background
     * step then connects, sets the keys and sends Mini_Add_CardId_mid.
     */
    private void addRfid(String strName, String addtype, String strCard, String strPersonName,
                         String strTimestart, String strTimeEnd, int beAuthId,
                         RfidCardCallback rfidCardCallback) {

        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";
            byte card_id_type = 0;
            byte[] szTimeEnd;
            byte[] szTimeStart;
            byte[] braceletBytes = new byte[4];
            byte[] card_sn = new byte[32];

            @Override
            protected void onPreExecute() {
                // For A, card_sn holds the utils.int2bytes form of the decimal strCard, then one
                // length byte, then the name bytes from utils.strTohex and utils.hexstr2byte. With
                // a four-byte number that is 4 + 1 + 27 = 32 bytes at most, the size of card_sn.
                // strCard must parse as a decimal int or Integer.valueOf throws.
                if (addtype.equals("A")) {

                    //手环的序列号
                    int mLogo = Integer.valueOf(strCard);
                    String mdd = utils.strTohex(strPersonName);
                    byte[] bLogo = utils.int2bytes(mLogo);
                    byte[] bPersonName = utils.hexstr2byte(mdd);
                    System.arraycopy(bLogo, 0, card_sn, 0, bLogo.length);
                    // The name is capped at 27 bytes and the stored length byte equals the copied
                    // count; e.g. a 30-byte name stores 27 and copies 27 bytes.
                    int tempLen = bPersonName.length > 27 ? 27 : bPersonName.length;
                    card_sn[bLogo.length] = (byte) tempLen;
                    System.arraycopy(bPersonName, 0, card_sn, bLogo.length + 1, tempLen);

                    //手环的类型
                    card_id_type = 'A';

                    Commen.printhax(card_sn, card_sn.length, "sn", 'e');
                } else if (addtype.equals("B")) {
                    //卡的序列号
                    byte[] cardnumber = utils.hexstr2byte(strCard);
                    // For B, strCard is decoded by utils.hexstr2byte and copied to the start of
                    // card_sn, so it must yield at most 32 bytes. Any other addtype leaves card_sn
                    // zeroed and the type byte 0.
                    System.arraycopy(cardnumber, 0, card_sn, 0, cardnumber.length);

                    //卡的类型
                    card_id_type = 'B';
                }

                //开始时间
                String ostartTime = overrideTime(strTimestart);
                // Both times pass through the inherited overrideTime before being sent as UTF-8
                // bytes.
                szTimeStart = ostartTime.getBytes(StandardCharsets.UTF_8);
                //结束时间
                String oendTime = overrideTime(strTimeEnd);
                szTimeEnd = oendTime.getBytes(StandardCharsets.UTF_8);

                // beAuthId is sent as the bytes from CommenUtil.int2bytes, replacing the default
                // four-byte buffer.
                braceletBytes = CommenUtil.int2bytes(beAuthId);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... params) {


                try {
                    LogUtils.e("开始蓝牙连接==========");
                    // Keys are set right after connecting; if that returns -1, ret is still -1 and
                    // the add is reported as failed without sending the card.
                    if (IsBLEConSuc(5, strName) == 1) {
                        LogUtils.e("蓝牙连接上了==========");
                        //设置密钥
                        if (mIdUtil.Mini_authentic_key_init_mid(keys) == -1) {
                            mResultMsg = "密钥设置失败";
                            return null;
                        }

                        // Return codes of the add: 1 written, 2 already present on the lock, 3
                        // authentication failed; any other code is appended to a generic failure
                        // message.
                        ret = mIdUtil.Mini_Add_CardId_mid(card_id_type, card_sn, szTimeStart, szTimeEnd, braceletBytes);
                        if (ret == 1) {
                            if (addtype.equals("A"))
                                mResultMsg = "写手环操作完成";
                            else
                                mResultMsg = "写卡操作完成";

                        } else if (ret == 2) {
                            if (addtype.equals("A"))
                                mResultMsg = "手环重复";
                            else
                                mResultMsg = "卡号重复";

                        } else if (ret == 3) {
                            mResultMsg = "鉴权失败";
                        } else {
                            mResultMsg = "写卡失败" + ret;
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (1 != ret) {
                    // Every failure reaches the caller as -2 whatever ret was; the distinction
                    // survives only in the message text.
                    rfidCardCallback.onRfidFial(mResultMsg, -2);
                } else {
                    rfidCardCallback.onRfidSucc(mResultMsg, 1);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Unlock variant that also checks the lock's own clock against the fee expiry and the
     * authorization end time before unlocking; the direct path below calls the fee-checking
     * openDoor with the address of the first mDevList entry whose name equals strName.
     */
    @Override
    public void OpenLockbyBlue(String strName, String feeExpTime, String strEndTime, RfidCardCallback rfidCardCallback) {
        rfidCardCallback.onRfidPre();
        this.strName = strName;
        this.rfidCardCallback = rfidCardCallback;
        this.strEndTime = strEndTime;
        this.feeExpTime = feeExpTime;
        // Without a scan, the lock is looked up by name in mDevList and opened at its address.
        if (isNeedScan) {
            scanDev(strName, "OpenLockbyBlue");
        } else {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    openDoor(dev.getAddress(), feeExpTime, strEndTime, rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        }
    }

    /**
     * Unlock by address with an OpenLockCallback. keys must already be set, because keys.length is
     * read for the log line. Without a scan the value goes straight to openDoor as an address with
     * no mDevList lookup; with a scan it is stored as strName and compared with advertised names.
     */
    @Override
    public void OpenLockbyBlue(String address, OpenLockCallback myOpenLockbyBlueCallback) {
        myOpenLockbyBlueCallback.onPre();
        this.strName = address;
        this.myOpenLockbyBlueCallback = myOpenLockbyBlueCallback;
        Log.i(TAG, "OpenLockbyBlue: keys=" + keys.length);
        if (isNeedScan) {
            scanDev(address, "OpenLockbyBlue");
        } else {
            openDoor(address, myOpenLockbyBlueCallback);
        }
    }

    /**
     * Connects, sets the keys, then sends Mini_just_unlock_mid(1), where 1 means unlocked and 3 an
     * authentication failure. A key setup result of -1 ends the task with ret -1; any exception
     * ends it with -5 and the resource message.
     */
    private void openDoor(String strAddr, OpenLockCallback callback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";
            byte[] rzTime = new byte[14];
            private String timeStr;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.i("开始连接：" + System.currentTimeMillis());
                    if (IsBLEConSuc(5, strAddr) == 1) {
                        LogUtils.i("连接成功,开始发送开门指令" + System.currentTimeMillis());
                        ret = mIdUtil.Mini_authentic_key_init_mid(keys);
                        if (ret == -1) {
                            mResultMsg = "密钥设置失败";
                            LogUtils.i("1.mResultMsg=" + mResultMsg);
                            return null;
                        }
                        ret = -1;
                        ret = mIdUtil.Mini_just_unlock_mid((byte) 1);
                        if (ret == 1) {
                            mResultMsg = "开锁成功";
                        } else {
                            if (ret == 3) {
                                mResultMsg = "鉴权失败";
                                LogUtils.i("2.mResultMsg=" + mResultMsg);
                            } else {
                                mResultMsg = "开锁失败";
                                LogUtils.i("3.mResultMsg=" + mResultMsg);
                            }
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                        LogUtils.i("4.mResultMsg=" + mResultMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -5;
                    mResultMsg = context.getString(R.string.opendoor_fail_msg);
                    LogUtils.i(" e=" + e.getMessage());
                    LogUtils.i("5.mResultMsg=" + mResultMsg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (1 != ret) {
                    // An empty message falls back to the string resource, so the caller always
                    // receives text with a failure; the raw ret (-1, -4, -5 or the unlock code) is
                    // passed through unchanged.
                    if (TextUtils.isEmpty(mResultMsg)) {
                        mResultMsg = context.getString(R.string.opendoor_fail_msg);
                    }
                    LogUtils.i("开門失败了" + System.currentTimeMillis() + mResultMsg);
                    callback.onFial(mResultMsg, ret);
                } else {
                    LogUtils.i("开門结束" + System.currentTimeMillis());
                    callback.onSucc(mResultMsg, ret);
                }

                mTask = null;
            }
        };
        mTask.execute("");
    }

    /**
     * Reads the lock time with Mini_Set_Time_mid mode 0 and unlocks only if utils.DateCompare_0
     * accepts feeExpTime, and then the overrideTime form of EndTime, against that time in
     * yyyyMMddHHmmss form. Failures carry the same resource message except the two date checks,
     * which have their own text.
     */
    private void openDoor(String strAddr, String feeExpTime, String EndTime, RfidCardCallback rfidCardCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";
            // Fourteen bytes, one per character of a yyyyMMddHHmmss time string.
            byte[] rzTime = new byte[14];
            private String timeStr;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.i("开始连接：" + System.currentTimeMillis());
                    if (IsBLEConSuc(5, strAddr) == 1) {
                        LogUtils.i("连接成功,开始发送开门指令" + System.currentTimeMillis());
                        ret = mIdUtil.Mini_authentic_key_init_mid(keys);
                        if (ret == -1) {
                            mResultMsg = context.getString(R.string.opendoor_fail_msg);
                            LogUtils.i("1.mResultMsg=" + mResultMsg);
                            return null;
                        }
                        mIdUtil.Mini_Set_Time_mid((byte) 0, rzTime);
                        timeStr = new String(rzTime);
                        LogUtils.i("lockTime:" + timeStr + "=feeExpTime=" + feeExpTime);
                        if (!utils.DateCompare_0(feeExpTime, timeStr, "yyyyMMddHHmmss")) {
                            ret = -1;
                            mResultMsg = "门锁服务费已欠费，请及时交费";
                            return null;
                        }
                        // overrideTime belongs to the outer class and is reached through
                        // LockUtilBLE.this because the task is an anonymous inner class.
                        String overtime = LockUtilBLE.this.overrideTime(EndTime);
                        LogUtils.i("lockTime:" + timeStr + "=overrideTime=" + overtime);

                        if (!utils.DateCompare_0(overtime, timeStr, "yyyyMMddHHmmss")) {
                            ret = -1;
                            mResultMsg = "授权时间已到期，无法开门";
                            return null;
                        }
                        ret = -1;
                        ret = mIdUtil.Mini_just_unlock_mid((byte) 1);
                        if (ret == 1) {
                            // 开锁成功
                        } else {
                            if (ret == 3) {
                                mResultMsg = context.getString(R.string.opendoor_fail_msg);
                                LogUtils.i("2.mResultMsg=" + mResultMsg);
                            } else {
                                mResultMsg = context.getString(R.string.opendoor_fail_msg);
                                LogUtils.i("3.mResultMsg=" + mResultMsg);
                            }
                        }
                    } else {
                        ret = -4;
                        mResultMsg = context.getString(R.string.opendoor_fail_msg);
                        LogUtils.i("4.mResultMsg=" + mResultMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = -5;
                    mResultMsg = context.getString(R.string.opendoor_fail_msg);
                    LogUtils.i(" e=" + e.getMessage());
                    LogUtils.i("5.mResultMsg=" + mResultMsg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (1 != ret) {
                    if (TextUtils.isEmpty(mResultMsg)) {
                        mResultMsg = context.getString(R.string.opendoor_fail_msg);
                    }
                    LogUtils.i("开門失败了" + System.currentTimeMillis() + mResultMsg);
                    // Failures reach the caller as -2; on success the lock time read before
                    // unlocking is passed in place of a message.
                    rfidCardCallback.onRfidFial(mResultMsg, -2);
                } else {
                    LogUtils.i("开門结束" + System.currentTimeMillis());
                    rfidCardCallback.onRfidSucc(timeStr, 1);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Reads the unlock history; a scan resumes readHisOpen under the flag ReadLockRecord, and a
     * name missing from mDevList gives -2 at once.
     */
    @Override
    public void ReadLockRecord(String strName, RfidHisOpenDoorCallback hisOpenDoorCallback) {
        hisOpenDoorCallback.onRfidPre();
        this.strName = strName;
        this.hisOpenDoorCallback = hisOpenDoorCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    readHisOpen(dev.getAddress(), hisOpenDoorCallback);
                    break;
                }
            }
            if (!isfinsh) {
                hisOpenDoorCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "ReadLockRecord");
        }
    }

    /**
     * Unlike most entry points this one invokes no pre-callback; a scan resumes readRfidCardListDo
     * under the flag ReadRfidCardList.
     */
    @Override
    public void readRfidCardList(String strName, ReadRfidCardListCallback readRfidCardListCallback) {
        this.strName = strName;
        this.readRfidCardListCallback = readRfidCardListCallback;

        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(this.strName)) {
                    isfinsh = true;
                    readRfidCardListDo(dev.getAddress(), readRfidCardListCallback);
                    break;
                }
            }
            if (!isfinsh) {
                readRfidCardListCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "ReadRfidCardList");
        }
    }

    /**
     * Reads only the number of cards stored on the lock; a scan resumes readRfidCardNumsDo under
     * the flag readRfidCardNums.
     */
    @Override
    public void readRfidCardNums(String strName, RecordCountCallback myRecordCountCallback) {
        this.strName = strName;
        this.myRecordCountCallback = myRecordCountCallback;

        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(this.strName)) {
                    isfinsh = true;
                    readRfidCardNumsDo(dev.getAddress(), myRecordCountCallback);
                    break;
                }
            }
            if (!isfinsh) {
                myRecordCountCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "readRfidCardNums");
        }
    }

    /**
     * Reads the card count with mode 0, pages through the card table 20 records at a time into
     * szCardArr, and parses the records in onPostExecute. ret starts at -3, so an exception before
     * the first protocol call still ends as a failure.
     */
    public void readRfidCardListDo(String strName, ReadRfidCardListCallback readRfidCardListCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -3;
            byte[] szCardArr = null;   //所有卡数据
            int szCardArrLen = 0;
            short[] rzCardNum = new short[2];
            String mResultMsg = "";

            // Record layout: 14 id bytes, 14 name bytes, 1 type byte, 1 length byte, 32 data bytes
            // and 4 card id bytes, at offsets 0, 14, 28, 29, 30 and 62.
            private final int list_Rfid_Card_Size = 14 + 14 + 1 + 32 + 4 + 1;//66

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.e("readRfidCardListDo -> doInBackground");
                    if (IsBLEConSuc(5, strName) == 1) {
                        ret = mIdUtil.Mini_Get_CardNum_mid((byte) 0, rzCardNum);
                        if (ret == 1) {
                            if (rzCardNum[0] > 0) {

                                // Page count rounds up: 45 cards give 45 / 20 = 2 pages plus one
                                // for the remainder of 5, so 3 pages. szSumPage and cur_index are
                                // bytes, so the paging is laid out for at most 127 pages.
                                byte szSumPage = (byte) (rzCardNum[0] / PAGESIZE);
                                if (rzCardNum[0] % PAGESIZE > 0)
                                    szSumPage++;

                                byte[] pszPage = new byte[2];
                                short[] pszRecNum = new short[2];
                                byte[] pszRecData = new byte[2048];
                                short[] prelen = new short[2];
                                szCardArr = new byte[rzCardNum[0] * list_Rfid_Card_Size];
                                byte cur_index = 0;
                                byte cur_szRecNum = 0;

                                for (cur_index = 0; cur_index < szSumPage; cur_index++) {
                                    // Each page asks for 20 records except a final partial page;
                                    // with 45 cards, page 2 has (2 + 1) * 20 = 60 > 45 and asks
                                    // for 45 % 20 = 5 records starting at record 40. When the
                                    // count is a multiple of 20 the condition never holds, so no
                                    // page asks for zero records.
                                    cur_szRecNum = (byte) (PAGESIZE);
                                    if ((cur_index + 1) * PAGESIZE > rzCardNum[0]) {
                                        cur_szRecNum = (byte) (rzCardNum[0] % PAGESIZE);
                                    }

                                    ret = mIdUtil.Mini_Get_CardData_mid(cur_szRecNum, (short) (cur_index * PAGESIZE), pszPage, pszRecNum, prelen, pszRecData);


                                    if (ret == 1) {
                                        // prelen[0] counts two bytes beyond the record data, which
                                        // are not copied. The bounds check turns a reply that
                                        // would overrun szCardArr into a failure; e.g. page 2 of
                                        // 45 cards lands at 2 * 20 * 66 = 2640 and may copy up to
                                        // 330 bytes, ending exactly at 2970.
                                        int copyLen = prelen[0] - 2;
                                        int destPos = cur_index * PAGESIZE * list_Rfid_Card_Size;
                                        if (copyLen < 0 || copyLen > pszRecData.length || destPos < 0
                                                || destPos + copyLen > szCardArr.length) {
                                            ret = -1;
                                            mResultMsg = "卡列表数据获取失败";
                                            return null;
                                        }

                                        System.arraycopy(pszRecData, 0, szCardArr, destPos, copyLen);

                                        szCardArrLen += (prelen[0] - 2);
                                    } else {
                                        // A failed page keeps the helper's non-1 ret and stops the
                                        // fetch, so onPostExecute reports a failure.
                                        mResultMsg = "卡列表数据获取失败";
                                        return null;
                                    }
                                }

                                mResultMsg = "卡列表数据获取失败";
                            } else {
                                ret = -1;
                                mResultMsg = "无卡列表数据";
                            }
                        } else {
                            mResultMsg = "记录列表总数获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                Log.i(TAG, "onPostExecute: " + ret);
                if (ret == 1) {
                    mListIDcard.clear();
                    for (int i = 0; i < rzCardNum[0]; i++) {

                        byte[] rID = new byte[14];
                        System.arraycopy(szCardArr, i * list_Rfid_Card_Size, rID, 0, 14);
                        String sRid = new String(rID).trim();

                        byte[] rName = new byte[14];
                        System.arraycopy(szCardArr, i * list_Rfid_Card_Size + 14, rName, 0, 14);
                        String sRname = new String(rName).trim();

                        byte[] rType = new byte[1];
                        System.arraycopy(szCardArr, i * list_Rfid_Card_Size + 28, rType, 0, 1);
                        // The length byte is read unsigned and capped at 32, the size of the data
                        // field. rRec is at least 4 bytes long, so the type A branch can always
                        // read four bytes; bytes beyond rLen stay zero.
                        byte rLen = (byte) Math.min(szCardArr[i * list_Rfid_Card_Size + 29] & 0xff, 32);
                        byte[] rRec = new byte[Math.max(rLen, 4)];
                        System.arraycopy(szCardArr, i * list_Rfid_Card_Size + 30, rRec, 0, rLen);
                        byte[] rCardsId = new byte[4];
                        System.arraycopy(szCardArr, i * list_Rfid_Card_Size + 30 + 32, rCardsId, 0, 4);

                        String strNameHex = "";
                        String strRec;
                        String sRtype;
                        if (rType[0] == 'A') {
                            // Type A data starts with the wristband number as a little-endian int,
                            // the same layout addRfid writes; e.g. 39 30 00 00 (hex) gives 12345.
                            strRec = String.valueOf(rRec[0] & 0xff |
                                    (rRec[1] & 0xff) << 8 |
                                    (rRec[2] & 0xff) << 16 |
                                    (rRec[3] & 0xff) << 24
                            );

                            // 手环：卡号之后是姓名长度字节和姓名
                            int nameStart = utils.int2bytes(Integer.valueOf(strRec)).length + 1;
                            // The name starts after the number and its length byte; nameStart
                            // comes from utils.int2bytes on the parsed number, the same helper
                            // addRfid used to write it. A record shorter than that yields an empty
                            // name instead of a negative length.
                            int nameLen = Math.max(rLen - nameStart, 0);
                            byte[] szName = new byte[nameLen];
                            System.arraycopy(rRec, nameStart, szName, 0, nameLen);
                            strNameHex = utils.byte2hexstr(szName);
                            sRtype = "A";

                        } else if (rType[0] == 'B') {
                            strRec = Commen.hax2str(rRec, 0, rLen);
                            sRtype = "B";
                        } else {
                            strRec = Commen.hax2str(rRec, 0, rLen);
                            sRtype = "C";
                        }
                        // The trailing four-byte field is combined little-endian into the card id
                        // passed to LockCard, e.g. 05 00 00 00 gives 5.
                        int mCardsId = rCardsId[0] & 0xff;
                        mCardsId |= ((rCardsId[1] << 8) & 0xff00);
                        mCardsId |= ((rCardsId[2] << 16) & 0xff0000);
                        mCardsId |= ((rCardsId[3] << 24) & 0xff000000);

                        LockCard idcard = new LockCard(sRtype, strRec, mCardsId, strNameHex, sRid, sRname);
                        Log.i(TAG, "onPostExecute: " + idcard.toString());
                        mListIDcard.add(idcard);
                    }
                    // The callback receives the count reported by the lock alongside the parsed
                    // set.
                    readRfidCardListCallback.onReadSucc(mResultMsg, ret, rzCardNum[0], mListIDcard);

                } else {
                    readRfidCardListCallback.onReadFial(mResultMsg, -2);

                }
                mTask = null;
            }
        };
        mTask.execute("");
    }

    /**
     * Only queries the card count with mode 0. A zero count becomes ret -1 with its own message;
     * every non-1 result reaches the caller as -2.
     */
    public void readRfidCardNumsDo(String strName, RecordCountCallback recordCountCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -3;
            short[] rzCardNum = new short[2];
            String mResultMsg = "";

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.e("readRfidCardListDo -> doInBackground");
                    if (IsBLEConSuc(5, strName) == 1) {
                        ret = mIdUtil.Mini_Get_CardNum_mid((byte) 0, rzCardNum);
                        if (ret == 1) {
                            if (rzCardNum[0] > 0) {

                                mResultMsg = "卡数目:" + rzCardNum[0];
                                mResultMsg = "卡列表数据获取失败";
                            } else {
                                ret = -1;
                                mResultMsg = "无卡列表数据";
                            }

                        } else {
                            mResultMsg = "记录列表总数获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                Log.i(TAG, "onPostExecute: " + ret);
                if (ret == 1) {
                    recordCountCallback.onReadSucc(mResultMsg, ret, rzCardNum[0]);
                } else {
                    recordCountCallback.onReadFial(mResultMsg, -2);

                }
                mTask = null;
            }
        };
        mTask.execute("");
    }

    /**
     * Same paging scheme as readRfidCardListDo, but with count mode 1, Mini_Get_LockRecord_mid,
     * 23-byte records and a 1024-byte page buffer; the whole returned length is copied, with no
     * two-byte trim.
     */
    public void readHisOpen(String strName, RfidHisOpenDoorCallback hisOpenDoorCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            byte[] szRecordArr = null;   //所有记录数据
            int szRecordArrLen = 0;
            short[] rzCardNum = new short[2];
            String mResultMsg = "";
            // Record layout: 14 time characters, 1 open type byte, 4 lock id bytes and 4 id number
            // bytes, at offsets 0, 14, 15 and 19.
            private short list_Record_Value_Size = 14 + 1 + 4 + 4;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (IsBLEConSuc(5, strName) == 1) {
                        ret = mIdUtil.Mini_Get_CardNum_mid((byte) 1, rzCardNum);
                        if (ret == 1) {
                            if (rzCardNum[0] > 0) {

                                byte szSumPage = (byte) (rzCardNum[0] / PAGESIZE);
                                if (rzCardNum[0] % PAGESIZE > 0)
                                    szSumPage++;
                                System.out.println("44444444444444444444 szSumPage===" + szSumPage + "");
                                byte[] pszPage = new byte[2];
                                short[] pszRecNum = new short[2];
                                byte[] pszRecData = new byte[1024];
                                short[] prelen = new short[2];
                                szRecordArr = new byte[rzCardNum[0] * list_Record_Value_Size];
                                byte cur_index = 0;
                                byte cur_szRecNum = 0;

                                for (cur_index = 0; cur_index < szSumPage; cur_index++) {
                                    cur_szRecNum = (byte) (PAGESIZE);
                                    if ((cur_index + 1) * PAGESIZE > rzCardNum[0]) {
                                        cur_szRecNum = (byte) (rzCardNum[0] % PAGESIZE);
                                    }

                                    ret = mIdUtil.Mini_Get_LockRecord_mid(cur_szRecNum, (short) (cur_index * PAGESIZE), pszPage, pszRecNum, prelen, pszRecData);

                                    if (ret == 1) {
                                        int destPos = cur_index * PAGESIZE * list_Record_Value_Size;
                                        // A reply that would not fit its slot ends the fetch with
                                        // ret -2; e.g. page 1 starts at 1 * 20 * 23 = 460 and must
                                        // end within rzCardNum[0] * 23 bytes.
                                        if (prelen[0] < 0 || prelen[0] > pszRecData.length || destPos < 0
                                                || destPos + prelen[0] > szRecordArr.length) {
                                            ret = -2;
                                            mResultMsg = "记录数据获取失败";
                                            return null;
                                        }
                                        System.arraycopy(pszRecData, 0, szRecordArr, destPos, prelen[0]);


                                        szRecordArrLen += prelen[0];
                                    } else {
                                        mResultMsg = "记录数据获取失败";
                                        return null;
                                    }
                                }

                                //成功
                            } else {
                                ret = -1;
                                mResultMsg = "无开锁记录数据";
                            }
                        } else {
                            mResultMsg = "记录列表总数获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                // An empty history (-1) is reported through onRfidSucc with a null list, so
                // callers must accept null there; any other non-1 result is a failure with -2.
                if (ret == -1) {
                    hisOpenDoorCallback.onRfidSucc(mResultMsg, null);
                } else if (ret == 1) {
                    List<OpenDoorResoponse> mList = new ArrayList<>();
                    for (int i = 0; i < rzCardNum[0]; i++) {
                        byte[] rTime = new byte[14];
                        byte[] rOpenType = new byte[1];
                        byte[] rLockID = new byte[4];
                        byte[] rIDNUM = new byte[4];
                        System.arraycopy(szRecordArr, i * list_Record_Value_Size, rTime, 0, 14);
                        String sTime = new String(rTime).trim();

                        System.arraycopy(szRecordArr, i * list_Record_Value_Size + 14, rOpenType, 0, 1);
                        String sRtype = new String(rOpenType).trim();

                        System.arraycopy(szRecordArr, i * list_Record_Value_Size + 15, rLockID, 0, 4);
                        System.arraycopy(szRecordArr, i * list_Record_Value_Size + 19, rIDNUM, 0, 4);

                        // Lock id and id number are four little-endian bytes each, e.g. 01 00 00
                        // 00 gives 1.
                        long mLockID = 0x0000;
                        mLockID = rLockID[0] & 0xff;
                        mLockID |= ((rLockID[1] << 8) & 0xff00);
                        mLockID |= ((rLockID[2] << 16) & 0xff0000);
                        mLockID |= ((rLockID[3] << 24) & 0xff000000);

                        String sRLockID = String.valueOf(mLockID);

                        long mIDNUM = 0x0000;
                        mIDNUM = rIDNUM[0] & 0xff;
                        mIDNUM |= ((rIDNUM[1] << 8) & 0xff00);
                        mIDNUM |= ((rIDNUM[2] << 16) & 0xff0000);
                        mIDNUM |= ((rIDNUM[3] << 24) & 0xff000000);

                        String sIDNUM = String.valueOf(mIDNUM);
                        OpenDoorResoponse idcard = new OpenDoorResoponse();
                        // Card type and serial stay null for history entries; the time string is
                        // converted by utils.dateFormat.
                        idcard.setTime(utils.dateFormat(sTime));//时间
                        idcard.setCARDTYPE(null);//卡类型
                        idcard.setSerialNum(null);//卡id
                        idcard.setLockID(sRLockID);
                        idcard.setIDNUM(sIDNUM);
                        LogUtils.e(idcard.toString() + "");
                        mList.add(idcard);
                    }
                    hisOpenDoorCallback.onRfidSucc(mResultMsg, mList);
                } else {
                    hisOpenDoorCallback.onRfidFial(mResultMsg, -2);
                }

                mTask = null;
            }
        };
        mTask.execute("");
    }

    /**
     * Bulk delete of one data kind chosen by deltype, a decimal string. Sets isDisConnect to true;
     * DelLockDataNoDiscon sets it false and otherwise follows the same path with the same flag,
     * DelLockData.
     */
    @Override
    public void DelLockData(String deltype, String strName, RfidCardCallback rfidCardCallback) {

        rfidCardCallback.onRfidPre();

        this.strName = strName;
        this.deltype = deltype;
        this.rfidCardCallback = rfidCardCallback;
        isDisConnect = true;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    delLock(deltype, dev.getAddress(), rfidCardCallback);
                    isfinsh = true;
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }

        } else {
            scanDev(strName, "DelLockData");
        }
    }

    /**
     * Uses the parsed type both as the count query mode and as the delete kind. Kind 1 is deleted
     * through delRecord and every other kind through Mini_Del_LockData_mid. When the count is zero
     * nothing is deleted and the caller gets a failure with -2.
     */
    public void delLock(String strtype, String strName, RfidCardCallback rfidCardCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";

            @Override
            protected Void doInBackground(String... params) {
                // strtype must be a decimal number, e.g. "1" for the unlock records.
                int type = Integer.valueOf(strtype);
                short[] pszRecNum = new short[2];
                try {
                    if (IsBLEConSuc(5, strName) == 1) {
                        ret = mIdUtil.Mini_authentic_key_init_mid(keys);

                        if (ret == -1) {
                            mResultMsg = "密钥设置失败";
                            return null;
                        }
                        ret = mIdUtil.Mini_Get_CardNum_mid((byte) type, pszRecNum);
                        if (ret == 1) {
                            if (pszRecNum[0] > 0) {
                                if (type == 1) {
                                    ret = delRecord();
                                } else {
                                    ret = mIdUtil.Mini_Del_LockData_mid((byte) type);
                                }

                                if (ret == 1) {
                                    mResultMsg = "数据删除成功";
                                    return null;
                                } else if (ret == 3) {
                                    mResultMsg = "鉴权失败";
                                } else {
                                    mResultMsg = "数据删除失败";
                                }
                            } else {
                                mResultMsg = "无记录数据";

                            }
                        } else {
                            mResultMsg = "删除数据数失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);

                if (1 != ret) {
                    rfidCardCallback.onRfidFial(mResultMsg, -2);
                } else {
                    rfidCardCallback.onRfidSucc(mResultMsg, 1);
                }
                mTask = null;

            }
        };
        mTask.execute("");
    }

    /**
     * Reads the battery voltage; without a scan the not-found message also carries the requested
     * name, and a scan resumes getVol under the flag getBatVolbyblue.
     */
    @Override
    public void getBatVolbyblue(String strName, BatvolCallback batvolCallback) {
        batvolCallback.onReadPre();
        this.strName = strName;
        this.batvolCallback = batvolCallback;
        Log.i(TAG, "getBatVolbyblue: " + isNeedScan);
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    getVol(dev.getAddress(), batvolCallback);
                    break;
                }
            }
            if (!isfinsh) {
                batvolCallback.onReadFial("未找到蓝牙设备，请重试-" + strName, -2);
            }
        } else {
            scanDev(strName, "getBatVolbyblue");
        }

    }

    /**
     * Reads the voltage into the first array slot, formats it with three decimals, e.g. 3712
     * becomes 3.712, and passes that string through utils.elc before returning it to the caller.
     */
    public void getVol(String strName, BatvolCallback batvolCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";
            int[] szBatVol = new int[2];
            String mStrVolt = null;

            @Override
            protected Void doInBackground(String... params) {
                try {

                    if (IsBLEConSuc(5, strName) == 1) {

                        ret = mIdUtil.Mini_Get_Vlotage_mid(szBatVol);

                        if (ret == 1) {
                            mResultMsg = "锁电压获取成功";
                            mStrVolt = String.format("%d.%03d", (szBatVol[0] / 1000), (szBatVol[0] % 1000));
                            mStrVolt = utils.elc(mStrVolt);

                        } else {
                            ret = -1;
                            mResultMsg = "锁电压获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (1 != ret) {
                    batvolCallback.onReadFial(mResultMsg, ret);
                } else {
                    batvolCallback.onReadSucc(mResultMsg, mStrVolt);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Deletes a single card; type, number and callback are stored in fields so a scan can resume
     * delRfid under the flag delRfidCard.
     */
    @Override
    public void delRfidCard(String deltype, String strName, String strCard, RfidCardCallback rfidCardCallback) {

        rfidCardCallback.onRfidPre();
        this.strName = strName;
        this.deltype = deltype;
        this.strCard = strCard;
        this.rfidCardCallback = rfidCardCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    delRfid(deltype, dev.getAddress(), strCard, rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "delRfidCard");
        }
    }

    /**
     * A numbers are sent as CommenUtil.int2bytes of the decimal value and B numbers as
     * CommenUtil.hexstr2byte of the hex text; any other type leaves card_id null and the type byte
     * 0. Code 2, card not found on the lock, goes to onRfidSucc with 2 rather than to the failure
     * callback.
     */
    private void delRfid(String type, String strName, String strCard, RfidCardCallback rfidCardCallback) {

        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            private String mResultMsg;
            byte card_id_type = 0;
            byte[] card_id = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (type.equals("A")) {
                    //卡号
                    card_id = CommenUtil.int2bytes(Integer.valueOf(strCard));
                    //卡类型
                    card_id_type = 'A';
                } else if (type.equals("B")) {
                    card_id = CommenUtil.hexstr2byte(strCard);
                    card_id_type = 'B';
                }
            }

            @Override
            protected Void doInBackground(String... params) {

                try {
                    if (IsBLEConSuc(5, strName) == 1) {

                        ret = mIdUtil.Mini_authentic_key_init_mid(keys);

                        if (ret == -1) {
                            mResultMsg = "密钥设置失败";
                            return null;
                        }
                        ret = mIdUtil.Mini_Del_CardId_mid(card_id_type, card_id);


                        if (ret == 1) {
                            //ret删除成功
                        } else if (ret == 2) {
                            mResultMsg = "未查找到该卡号";
                        } else if (ret == 3) {
                            mResultMsg = "鉴权失败";
                        } else {
                            mResultMsg = "卡号删除失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (mIdUtil != null)
                    Log.e("==onPostExecute==", "onPostExecute  disconnect");
                if (ret == 1) {
                    rfidCardCallback.onRfidSucc(mResultMsg, 1);
                } else if (ret == 2) {
                    rfidCardCallback.onRfidSucc(mResultMsg, 2);
                } else {
                    rfidCardCallback.onRfidFial(mResultMsg, -2);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Sets the lock clock to strTime; the arguments are stored so a scan resumes setTime under the
     * flag setTimebyBlue.
     */
    @Override
    public void setTimebyBlue(String strTime, String strName, RfidCardCallback rfidCardCallback) {
        rfidCardCallback.onRfidPre();
        this.strName = strName;
        this.strTime = strTime;
        this.rfidCardCallback = rfidCardCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    setTime(strTime, dev.getAddress(), true, rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "setTimebyBlue");
        }

    }

    /**
     * Writes the time with Mini_Set_Time_mid mode 1 and then reads it back with mode 0; the sync
     * counts as successful only when both calls return 1. strTime is encoded with the platform
     * default charset in onPreExecute.
     */
    public void setTime(String strTime, String strName, boolean isDis, RfidCardCallback rfidCardCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg;
            byte[] szTime = null;
            byte[] rzTime = new byte[14];


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                szTime = strTime.getBytes();
            }

            @Override
            protected Void doInBackground(String... params) {

                try {


                    if (IsBLEConSuc(5, strName) == 1) {

                        //校准时间
                        ret = mIdUtil.Mini_Set_Time_mid((byte) 1, szTime);
                        if (ret == 1) {
                            // 读回锁时间
                            ret = mIdUtil.Mini_Set_Time_mid((byte) 0, rzTime);
                            if (ret == 1) {
                                mResultMsg = "锁时间同步成功";
                            } else {
                                ret = -1;
                                mResultMsg = "锁时间同步失败";
                            }
                        } else {
                            mResultMsg = "锁时间同步失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);

                if (1 != ret) {
                    rfidCardCallback.onRfidFial(mResultMsg, -2);
                } else {
                    rfidCardCallback.onRfidSucc(mResultMsg, 1);
                }
                mTask = null;

            }
        };
        mTask.execute("");
    }

    /**
     * Reads the lock clock; a scan resumes getTime under the flag getTimebyBlue.
     */
    @Override
    public void getTimebyBlue(String strName, GetTimeCallback mGetTimeCallback) {
        mGetTimeCallback.onReadPre();
        this.strName = strName;
        this.mGetTimeCallback = mGetTimeCallback;
        Log.i(TAG, "getTimebyBlue: " + isNeedScan);
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    getTime(dev.getAddress(), false, mGetTimeCallback);

                    break;
                }
            }
            if (!isfinsh) {
                mGetTimeCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "getTimebyBlue");
        }

    }

    /**
     * Reads the lock clock with mode 0 into 14 bytes and hands the caller a string built from
     * those bytes.
     */
    public void getTime(String strName, boolean isDis, GetTimeCallback mGetTimeCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg;
            byte[] szTime = null;
            byte[] rzTime = new byte[14];


            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Void doInBackground(String... params) {

                try {


                    if (IsBLEConSuc(5, strName) == 1) {

                        // 读取锁时间
                        ret = mIdUtil.Mini_Set_Time_mid((byte) 0, rzTime);
                        if (ret == 1) {
                            mResultMsg = "锁时间获取成功";
                        } else {
                            ret = -1;
                            mResultMsg = "锁时间获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);

                if (1 != ret) {
                    mGetTimeCallback.onReadFial(mResultMsg, -2);
                } else {
                    mGetTimeCallback.onReadSucc(mResultMsg, new String(rzTime));
                }
                mTask = null;

            }
        };
        mTask.execute("");
    }

    /**
     * Public entry to the connect wait; it blocks the calling thread for up to nSec seconds.
     */
    @Override
    public int doConnect(int nSec, String dev) {
        return IsBLEConSuc(nSec, dev);
    }


    /**
     * Last state reported by onDeviceStateChange; every check in this class treats 1 as connected.
     * mStateMac records which address that state belongs to.
     */
    private int mState = 0;
    private String mStateMac;    //mState所属的蓝牙地址
    /**
     * True once any state callback has arrived since the last connect attempt, whatever state it
     * reported.
     */
    @Override
    public boolean blueToothIsConnect() {
        return mIsBLEConSuc;
    }

    /**
     * Reports the lock link, not the adapter: true only while the last reported state is 1.
     */
    @Override
    public boolean blueToothIsEnable() {
        if (mState == 1)
            return true;
        else
            return false;
    }

    @Override
    public void blueToothDisconnect() {
        mIdUtil.getBleDevice().disconnect();
    }

    /**
     * Delegates to mIdUtil.close; the adapter scan started by scanDev is stopped by run or by the
     * scan callback.
     */
    @Override
    public void stopScan() {
        mIdUtil.close();
    }

    /**
     * Connects to strAddr directly, with no scan or name lookup, and reads the record count with
     * mode 1. The raw ret goes to onReadFial, e.g. -1 for no records or -4 for no connection.
     */
    @Override
    public void doGetRecordCount(String strAddr, RecordCountCallback recordCountCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            byte[] szRecordArr = null;   //所有记录数据
            int szRecordArrLen = 0;
            short[] rzCardNum = new short[2];
            String mResultMsg = "";
            private short list_Record_Value_Size = 14 + 1 + 4 + 4;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    LogUtils.e("readRfidCardListDo -> doInBackground");
                    if (IsBLEConSuc(5, strAddr) == 1) {
                        ret = mIdUtil.Mini_Get_CardNum_mid((byte) 1, rzCardNum);
                        if (ret == 1) {
                            if (rzCardNum[0] > 0) {
                                mResultMsg = "记录列表总数获取成功";
                            } else {
                                ret = -1;
                                mResultMsg = "无开锁记录数据";
                            }

                        } else {
                            mResultMsg = "记录列表总数获取失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (ret == 1) {

                    // The short count is converted through a string round trip; the value is
                    // unchanged, e.g. 7 stays 7.
                    recordCountCallback.onReadSucc(mResultMsg, ret, Integer.parseInt(String.valueOf(rzCardNum[0])));
                } else {
                    recordCountCallback.onReadFial(mResultMsg, ret);

                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Blocks the calling thread until the lock reports a connection state or nSec seconds pass.
     * Callers only run it inside doInBackground, because it sleeps in a loop. If mState is already
     * 1 for this same address it returns at once without reconnecting, so an open link is reused by
     * every later operation on that lock. The result is whatever mState holds, and callers treat only 1 as connected. For
     * example, nSec = 5 gives a deadline 5000 ms after the connect call, checked every 10 ms.
     */
    public int IsBLEConSuc(int nSec, String devicemac) {
        if (mState == 1 && devicemac.equals(mStateMac)) {
            Log.i(TAG, "IsBLEConSuc: - ok-" + devicemac);
            return mState;
        } else {
            Log.i(TAG, "IsBLEConSuc: " + devicemac);
            mStateMac = devicemac;
            mIdUtil.getBleDevice().connect(devicemac);

            long tmCurrent = SystemClock.uptimeMillis();
            // uptimeMillis is unaffected by wall-clock changes, so a time sync cannot stretch or
            // cut the window; nSec = 5 gives a deadline 5000 ms ahead.
            long tmNext = tmCurrent + nSec * 1000;
            mIsBLEConSuc = false;
            // 等待连接状态回调，超时返回当前状态
            while (mIsBLEConSuc == false) {
                if (tmNext < SystemClock.uptimeMillis()) {
                    // A timeout returns the last reported state, which callers treat as a failure
                    // unless it is 1.
                    return mState;
                }
                SystemClock.sleep(10);
            }
            return mState;
        }

    }

    /**
     * Called through the callback registered in init; stores the state and ends the wait in
     * IsBLEConSuc. Any state ends the wait, so a failure report returns early instead of running
     * out the timeout.
     */
    @Override
    public void onDeviceStateChange(int st) {
        mIsBLEConSuc = true;
        mState = st;
    }

    /**
     * Discovery reports from the helper are ignored; scanning here uses the adapter callbacks.
     */
    @Override
    public void onDiscoverDevice(String address, String name, String info, int rssi) {

    }

    /**
     * Adapter callback for scanDev: skips unnamed devices and those whose name lacks both of two
     * fixed markers, adds each new address to mDevList once, and ends the scan when an added
     * device's name equals strName exactly.
     */
    public class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            //无名称的设备，直接返回
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            if (device.getName().trim().contains("HOD-NB") || device.getName().trim().contains("HOD-L")) {
                String mac = device.getAddress();
                String name = device.getName();
                boolean isfinsh = false;
                for (BluetoothDevice dev : mDevList) {
                    // Deduplicated by address because the adapter reports the same device again
                    // for each advertisement it hears during the scan.
                    if (dev.getAddress().equals(mac)) {
                        isfinsh = true;
                        break;
                    }
                }
                if (!isfinsh) {
                    LogUtils.e("=找到新设备==" + mac + "==" + name + "==" + strName);
                    mDevList.add(device);
                    // Only a newly added device can trigger the match; mDevList was cleared when
                    // the scan began, so the target matches on its first report.
                    if (name.equals(strName)) {
                        LogUtils.e("======搜索到目标设备======");
                        isStar = false;
                        isFound = true;
                        // Stopping here and posting the address lets the handler cancel the
                        // pending timeout, so the operation resumes at once instead of after 15
                        // seconds.
                        mBluetoothAdapter.stopLeScan(myLeScanCallback);
                        Message msg = new Message();
                        msg.obj = mac;
                        msg.what = 0;
                        mStopScanHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Resumes the operation that started scanDev, on the looper of the thread that created this
     * object, reading its arguments from fields set by the public entry point. A match message
     * carries the address; a timeout message carries an empty string with isFound false, which
     * leads to the operation's not-found callback, -2 for most and -111 for the unlock.
     */
    public Handler mStopScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String addr = (String) msg.obj;
            LogUtils.e("fond, flag=" + flag + ",addr=" + addr);
            // Flags are compared with the strings the public methods pass to scanDev; a flag with
            // no branch here only gets the reset at the end.
            if ("OpenLockbyBlue".equals(LockUtilBLE.this.flag)) {
                if (isFound) {
                    // Removing run cancels the 15-second timeout, so it cannot later stop a new
                    // scan or post a second not-found message.
                    mStopScanHandler.removeCallbacks(run);
                    openDoor(addr, myOpenLockbyBlueCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    myOpenLockbyBlueCallback.onFial(context.getString(R.string.opendoor_fail_msg), -111);
                }
            } else if ("ReadRfidCard".equals(LockUtilBLE.this.flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    readRfid(addr, readRfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    readRfidCardCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("setTimebyBlue".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    setTime(strTime, addr, true, rfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("getTimebyBlue".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    getTime(addr, false, mGetTimeCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    mGetTimeCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("delRfidCard".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    delRfid(deltype, addr, strCard, rfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("ReadLockRecord".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    readHisOpen(addr, hisOpenDoorCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    hisOpenDoorCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("ReadRfidCardList".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    readRfidCardListDo(addr, readRfidCardListCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    readRfidCardListCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("readRfidCardNums".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    readRfidCardNumsDo(addr, myRecordCountCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    myRecordCountCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("ReadDeviceVersion".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    readVersion(addr, versionCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    versionCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("updateM3".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    updateLock(addr, versionCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    versionCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("DelLockData".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    delLock(deltype, addr, rfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("readIdCard".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    // 读证件进程处理
                    readIdCardInfo(addr, readIdCardCallBack);
                } else {

                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    readIdCardCallBack.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("AddRfidCard".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    addRfid(addr, addtype, strCard, strPersonName, strTimestart, strTimeEnd, beAuthId, rfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("UpdateKeyCard".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    // keys here is the array that updateKeyCard stored before scanning, so it is
                    // the new key set that updateKeys sends.
                    updateKeys(addr, keys, lockId, updateKeyCallBack);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    updateKeyCallBack.onUpdateFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("setServiceTime".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    // isDisConnect holds the value setServiceTime stored before scanning.
                    upDateServiceTime(strTime, addr, isDisConnect, rfidCardCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    rfidCardCallback.onRfidFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            } else if ("getBatVolbyblue".equals(flag)) {
                if (isFound) {
                    mStopScanHandler.removeCallbacks(run);
                    getVol(addr, batvolCallback);
                } else {
                    LogUtils.e("=未搜索到蓝牙门锁，请先唤醒门锁==");
                    batvolCallback.onReadFial("未搜索到蓝牙门锁，请先唤醒门锁", -2);
                }
            }
            // Reset after every dispatch so the next scan starts clean.
            isFound = false;
            isStar = false;
        }
    };

    /**
     * Message codes for mHandler; only MESSAGE_SHOW_PROGRESS is handled there.
     */
    private final int MESSAGE_SHOW_RESULT = 19;
    private final int MESSAGE_SHOW_PROGRESS = 20;

    private String mFileName = null;
    /**
     * Total file size in bytes, set by calcuFileCrc and read by calcuFileSize and calcuBlockNum,
     * which are meaningful only after calcuFileCrc has run on the same file.
     */
    private int nFileSumSize = 0;
    /**
     * Upgrade block size in bytes; updateLock sets it to 2048 before the CRC pass and the block
     * count.
     */
    private int MSEND_BLOCK_SIZE = 2048;

    /**
     * Forwards progress text from the block upload to versionCallback.onProgressUpdate on this
     * handler's looper, so the callback does not run on the background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_PROGRESS) {
                versionCallback.onProgressUpdate((String) msg.obj);
            }
        }
    };

    /**
     * Streams the file in blocks of MSEND_BLOCK_SIZE, numbered from 1, sending each with
     * totalBlock through Mini_send_update_blockdata_mid. fileFrom 0 reads a path from storage and
     * any other value opens an asset. Returns false on the first send result of -1 or on any
     * exception; the stream is closed in finally in every case.
     */
    public boolean UpdateFileFromDir(int fileFrom, String srcfile, int totalBlock) {
        byte[] pbFileData = new byte[MSEND_BLOCK_SIZE];
        InputStream in = null;
        try {
            if (0 == fileFrom) {
                File f = new File(srcfile);
                f.createNewFile();
                in = new FileInputStream(f);
            } else {
                in = context.getAssets().open(srcfile);
            }

            int nCurBlockIndex = 1;
            int nRealReadLen = 0;
            while ((nRealReadLen = in.read(pbFileData)) != -1) {
                Message msg = new Message();
                msg.what = MESSAGE_SHOW_PROGRESS;
                msg.obj = "文件升级进度：" + String.valueOf(nCurBlockIndex) + "/" + String.valueOf(totalBlock);
                mHandler.sendMessage(msg);
                // Only nRealReadLen bytes of the reused buffer are valid on each pass; e.g. a
                // 5000-byte file goes out as blocks of 2048, 2048 and 904 bytes.
                int nSendRet = mIdUtil.Mini_send_update_blockdata_mid((byte) 1, (short) totalBlock, (short) nCurBlockIndex, pbFileData, nRealReadLen);
                if (nSendRet == -1) {
                    return false;
                }

                nCurBlockIndex++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Runs CalcCrc.CalcCrcValue over the whole file, feeding each chunk the running value, and
     * totals the bytes into nFileSumSize as a side effect. The CRC is held in a char, so a
     * successful result lies between 0 and 65535 and -1 stays free to signal failure.
     */
    public int calcuFileCrc(int fileFrom, String filePath) {
        byte[] pbFileData = new byte[MSEND_BLOCK_SIZE];
        InputStream in = null;

        char nCrcVal = 0;
        int nRealReadLen = 0;
        try {
            if (0 == fileFrom) {
                File f = new File(filePath);
                f.createNewFile();
                in = new FileInputStream(f);
            } else {
                in = context.getAssets().open(filePath);
            }

            nFileSumSize = 0;
            while ((nRealReadLen = in.read(pbFileData)) != -1) {
                nCrcVal = CalcCrc.CalcCrcValue(pbFileData, 0, nCrcVal, nRealReadLen);
                nFileSumSize += nRealReadLen;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return nCrcVal;
    }

    public int calcuFileSize() {
        return nFileSumSize;
    }

    /**
     * Ceiling division: 5000 bytes give 5000 / 2048 = 2 plus 1 for the 904-byte remainder, so 3
     * blocks, while 4096 bytes give exactly 2.
     */
    public int calcuBlockNum() {
        return nFileSumSize / MSEND_BLOCK_SIZE + (nFileSumSize % MSEND_BLOCK_SIZE > 0 ? 1 : 0);
    }

    /**
     * Starts a firmware upgrade and returns false on every path; the outcome arrives through
     * versionCallback. A scan resumes updateLock under the flag updateM3.
     */
    @Override
    public boolean updateM3(String strName, ReadVersionCallback versionCallback) throws Exception {
        LogUtils.e("fileName:" + mfilename + "  mfilepath:" + mfilepath);
        this.strName = strName;
        this.versionCallback = versionCallback;
        versionCallback.onReadPre();
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    updateLock(dev.getAddress(), versionCallback);
                    break;
                }
            }
            if (!isfinsh) {
                versionCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }

        } else {
            scanDev(strName, "updateM3");
        }
        return false;

    }

    /**
     * Upgrade sequence in order: connect, choose the file source, compute CRC and size, compare
     * the CRC with the inherited fileCRC, send the file info, stream the blocks, then send the
     * update command. The order matters because calcuFileSize and calcuBlockNum read the
     * nFileSumSize that calcuFileCrc sets.
     */
    private void updateLock(String strName, ReadVersionCallback versionCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;

            @Override
            protected void onPreExecute() {
                versionCallback.onStartDothing();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (IsBLEConSuc(5, strName) == 1) {
                        // 准备文件：有外部文件则读文件，否则读 assets
                        boolean isnet = false;
                        // A non-null mfilename selects an external file at mfilepath, read with
                        // fileFrom 0; otherwise a bundled asset name is placed in mfilepath and
                        // read with fileFrom 1.
                        if (mfilename != null) {
                            isnet = true;
                            mFileName = mfilename;
                        } else {
                            isnet = false;
                            mFileName = "HOD-L02(S)-DRV-STM32CV1.0-20181123_1407.bin";
                            mfilepath = mFileName;
                        }

                        MSEND_BLOCK_SIZE = 2048;

                        // 计算文件crc和文件大小，得到文件块数
                        int nSendRet;

                        int nCrcValue = calcuFileCrc(isnet ? 0 : 1, mfilepath);
                        LogUtils.e("===crc===" + nCrcValue);
                        if (nCrcValue == -1) {
                            mStrGlobal = "升级失败，文件CRC计算出错!";
                            return null;
                        }

                        if (TextUtils.isEmpty(fileCRC)) {
                            mStrGlobal = "升级失败，文件CRC计算出错!";
                            return null;
                        }

                        // fileCRC must hold the decimal form of the computed value; e.g. a CRC of
                        // 0x1A2B matches only the string 6699.
                        if (!(nCrcValue + "").equals(fileCRC)) {
                            mStrGlobal = "升级失败，文件CRC计算出错!";
                            return null;
                        }


                        int nSumSize = calcuFileSize();
                        int nBlockNum = calcuBlockNum();

                        // File name bytes, total size, block size and CRC are announced before the
                        // first block is sent.
                        nSendRet = mIdUtil.Mini_send_update_fileInfo_mid((byte) 1, mFileName.getBytes(), nSumSize, (short) (MSEND_BLOCK_SIZE), nCrcValue);
                        if (nSendRet == -1) {
                            mStrGlobal = "升级失败，文件参数设置失败!";
                            return null;
                        }

                        if (UpdateFileFromDir(isnet ? 0 : 1, mfilepath, nBlockNum)) {
                            ret = 1;
                            // ret becomes 1 once every block has gone out, and the update command
                            // follows.
                            mIdUtil.Mini_send_update_cmd_mid((byte) 1);
                            mStrGlobal = "锁体升级成功!";
                        } else {
                            mStrGlobal = "升级失败，文件块发送出错!";
                        }

                    } else {
                        ret = -4;
                        mStrGlobal = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);

                if (ret != 1) {
                    versionCallback.onReadFial(mStrGlobal, -2);
                } else {
                    versionCallback.onReadSucc(mStrGlobal);
                }
                mTask = null;
            }
        };
        mTask.execute("");
    }


    /**
     * Any exception from the disconnect is caught and printed instead of reaching the caller.
     */
    @Override
    public void disconnect() {
        try {
            mIdUtil.getBleDevice().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the firmware version string; a scan resumes readVersion under the flag
     * ReadDeviceVersion.
     */
    @Override
    public void ReadDeviceVersion(String strName, ReadVersionCallback versionCallback) {
        versionCallback.onReadPre();
        this.strName = strName;
        this.versionCallback = versionCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    readVersion(dev.getAddress(), versionCallback);
                    break;
                }
            }
            if (!isfinsh) {
                versionCallback.onReadFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "ReadDeviceVersion");
        }
    }

    /**
     * Asks for the version with the command byte 'D'; a non-null string counts as success and is
     * passed to onReadSucc, otherwise the caller gets -2.
     */
    private void readVersion(String strName, ReadVersionCallback versionCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg = "";

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (IsBLEConSuc(5, strName) == 1) {
                        byte bcmd = (byte) 'D';
                        mSv = mIdUtil.get_DeviceVersion(bcmd);
                        if (mSv != null) {
                            ret = 1;
                        }
                        mResultMsg = "版本信息获取失败";
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (ret != 1) {
                    versionCallback.onReadFial(mResultMsg, -2);
                } else {
                    versionCallback.onReadSucc(mSv);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Starts reading an ID document through the lock; without a scan a missing name is reported as
     * -1, while the scan path's not-found branch reports -2.
     */
    @Override
    public void readIdCard(String strName, ReadIdCardCallBack readIdCardCallBack) {
        LogUtils.e("**************证件授权*****************" + strName);
        this.readIdCardCallBack = readIdCardCallBack;
        this.strName = strName;
        readIdCardCallBack.onReadPre();
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    readIdCardInfo(dev.getAddress(), readIdCardCallBack);
                    break;
                }
            }
            if (!isfinsh) {
                readIdCardCallBack.onReadFial("未找到蓝牙设备，请重试", -1);
            }
        } else {
            scanDev(strName, "readIdCard");
        }

    }

    /**
     * Registers the caller's callback on midHandler first, because results come back through that
     * handler and this task's onPostExecute does nothing. An exception in readCard sends message 4
     * and ends the progress bar; a failed connection sends what -4 with a text.
     */
    private void readIdCardInfo(String strAddr, ReadIdCardCallBack mReadIdCardInfo) {
        midHandler.setIdCardCallback(mReadIdCardInfo);
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;

            @Override
            protected Void doInBackground(String... params) {


                try {
                    if (IsBLEConSuc(5, strAddr) == 1) {
                        ret = 1;
                        try {

                            LogUtils.e("==开始读取证件==");
                            mIdUtil.readCard();
                        } catch (Exception e) {
                            midHandler.mHandler.sendEmptyMessage(4);
                            Common.progressbarEnd();
                            e.printStackTrace();
                        }

                    } else {
                        ret = -4;
                        midHandler.mHandler.obtainMessage(-4, "蓝牙连接失败").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
            }
        };
        mTask.execute("");
    }

    /**
     * 根据 IP 地址或域名得到 IP 地址
     */
    public static String GetInetAddress(String host) {
        // Resolves a host name or literal address with InetAddress.getByName and returns its
        // textual address, or an empty string for an unknown host. A name lookup may go to the
        // network and block the calling thread.
        String IPAddress = "";
        InetAddress ReturnStr1 = null;
        try {
            ReturnStr1 = InetAddress.getByName(host);
            IPAddress = ReturnStr1.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
        return IPAddress;
    }

    /**
     * Stores strCard as keys before the update runs, so later authenticated commands send this
     * array; a scan resumes updateKeys under the flag UpdateKeyCard.
     */
    @Override
    public void updateKeyCard(String strName, String[] strCard, int lockId, UpdateKeyCallBack updateKeyCallBack) {
        LogUtils.e("**************密钥更新*****************" + strName);
        this.updateKeyCallBack = updateKeyCallBack;
        this.strName = strName;
        this.lockId = lockId;
        this.keys = strCard;
        updateKeyCallBack.onUpdatePre();
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    updateKeys(dev.getAddress(), strCard, lockId, updateKeyCallBack);
                    break;
                }
            }
            if (!isfinsh) {
                updateKeyCallBack.onUpdateFial("未找到蓝牙设备，请重试", -1);
            }
        } else {
            scanDev(strName, "UpdateKeyCard");
        }
    }

    @Override
    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    @Override
    public String[] getKeys() {
        return keys;
    }

    /**
     * Sends the new key set with lockId through Mini_update_lockkey_mid right after connecting,
     * with no Mini_authentic_key_init_mid call first. 1 is success; the raw ret goes to the
     * failure callback.
     */
    private void updateKeys(String strAddr, String[] strCard, int lockId, UpdateKeyCallBack listener) {
        mTask = new AsyncTask<String, Void, Void>() {
            private String mResultMsg;
            int ret = -1;

            @Override
            protected Void doInBackground(String... params) {
                try {
                    if (IsBLEConSuc(5, strAddr) == 1) {

                        ret = mIdUtil.Mini_update_lockkey_mid(lockId, strCard);

                        if (ret == 1) {
                            mResultMsg = "密钥更新成功";
                        } else {
                            mResultMsg = "密钥更新失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                if (ret != 1) {
                    listener.onUpdateFial(mResultMsg, ret);
                } else {
                    listener.onUpdateSucc(mResultMsg, ret);
                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Synchronous: calls the helper on the caller's thread with no connect step, so it relies on
     * an existing link. Returns the utils.elc form of the voltage, e.g. 3712 is first formatted as
     * 3.712, or null when the read does not return 1.
     */
    @Override
    public String getPowerNew() {
        String nVol = null;
        int[] pszVol = new int[2];

        String mStrVolt = null;
        int nVolRet = mIdUtil.Mini_Get_Vlotage_New_mid(pszVol);
        if (nVolRet == 1) {
            mStrVolt = String.format("%d.%03d", (pszVol[0] / 1000), (pszVol[0] % 1000));
            LogUtils.e("获取到电量====:" + mStrVolt + ", 原值=" + String.format("%d", pszVol[0]));
            nVol = utils.elc(mStrVolt);
        }

        LogUtils.e("获取到电量:" + nVol);
        return nVol;
    }

    /**
     * Clears the unlock records with the fixed arguments 0 and 0; delLock uses it for kind 1.
     */
    @Override
    public int delRecord() {

        return mIdUtil.Mini_Del_LockRecord_mid((byte) 0, (short) 0);
    }

    /**
     * Updates the service time; the arguments, including isDis, are stored so a scan can resume
     * upDateServiceTime under the flag setServiceTime.
     */
    @Override
    public void setServiceTime(String strTime, String strName, boolean isDis, RfidCardCallback rfidCardCallback) {
        rfidCardCallback.onRfidPre();
        this.strName = strName;
        this.rfidCardCallback = rfidCardCallback;
        this.strTime = strTime;
        this.isDisConnect = isDis;
        if (isNeedScan) {
            scanDev(strName, "setServiceTime");
        } else {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    upDateServiceTime(strTime, dev.getAddress(), isDis, rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        }
    }

    /**
     * Sets the keys, then sends Mini_update_Service_Time in mode 1 with strTime in the default
     * charset; 3 means an authentication failure. The progress bar is ended before the callback,
     * and failures pass the raw ret.
     */
    private void upDateServiceTime(String strTime, String strName, boolean isDis, RfidCardCallback rfidCardCallback) {
        mTask = new AsyncTask<String, Void, Void>() {
            String mResultMsg;
            int ret = -1;
            byte[] szTime = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                szTime = strTime.getBytes();
            }

            @Override
            protected Void doInBackground(String... params) {
                try {


                    if (IsBLEConSuc(5, strName) == 1) {

                        ret = mIdUtil.Mini_authentic_key_init_mid(keys);

                        if (ret == -1) {
                            mResultMsg = "密钥设置失败";
                            return null;
                        }

                        ret = mIdUtil.Mini_update_Service_Time((byte) 1, szTime);
                        if (ret == 1) {
                            mResultMsg = "时间更新成功";

                        } else if (ret == 3) {
                            mResultMsg = "鉴权失败";
                        } else {
                            mResultMsg = "服务时间同步失败,请重试!";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                Common.progressbarEnd();
                if (1 != ret) {
                    rfidCardCallback.onRfidFial(mResultMsg, ret);
                } else {
                    rfidCardCallback.onRfidSucc(mResultMsg, 1);

                }
                mTask = null;
            }
        };
        mTask.execute("");

    }

    /**
     * Same as DelLockData except that it stores false in isDisConnect.
     */
    @Override
    public void DelLockDataNoDiscon(String deltype, String strName, RfidCardCallback rfidCardCallback) {


        rfidCardCallback.onRfidPre();


        this.strName = strName;
        this.deltype = deltype;
        this.rfidCardCallback = rfidCardCallback;
        isDisConnect = false;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    delLock(deltype, dev.getAddress(), rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }

        } else {
            scanDev(strName, "DelLockData");
        }
    }

    /**
     * Follows the same steps as setTimebyBlue, including the true argument to setTime and the flag
     * setTimebyBlue.
     */
    @Override
    public void setTimebyBlueNotDisc(String strTime, String strName, RfidCardCallback rfidCardCallback) {
        rfidCardCallback.onRfidPre();
        this.strName = strName;
        this.strTime = strTime;
        this.rfidCardCallback = rfidCardCallback;
        if (!isNeedScan) {
            boolean isfinsh = false;
            for (BluetoothDevice dev : mDevList) {
                if (dev.getName().equals(strName)) {
                    isfinsh = true;
                    setTime(strTime, dev.getAddress(), true, rfidCardCallback);
                    break;
                }
            }
            if (!isfinsh) {
                rfidCardCallback.onRfidFial("未找到蓝牙设备，请重试", -2);
            }
        } else {
            scanDev(strName, "setTimebyBlue");
        }
    }

    /**
     * Direct variant with no scan or name lookup: connects to strAddr and sends the keys with
     * lockId. strCard must be non-null because its length is logged first; the progress bar is
     * ended before reporting.
     */
    @Override
    public void updateLockKeys(String strAddr, int lockId, String[] strCard, KeysUpdateCallback listener) {
        Log.i(TAG, "updateLockKeys: keys=" + strCard.length);
        mTask = new AsyncTask<String, Void, Void>() {
            int ret = -1;
            String mResultMsg;

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(String... params) {
                try {

                    if (IsBLEConSuc(5, strAddr) == 1) {

                        ret = mIdUtil.Mini_update_lockkey_mid(lockId, strCard);

                        if (ret == 1) {
                            mResultMsg = "密钥设置成功";
                        } else {
                            mResultMsg = "密钥设置失败";
                        }
                    } else {
                        ret = -4;
                        mResultMsg = "蓝牙连接失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void AVoid) {
                super.onPostExecute(AVoid);
                Common.progressbarEnd();

                if (ret != 1) {
                    listener.onRfidFial(mResultMsg, ret);
                } else {
                    listener.onRfidSucc(mResultMsg, 1);
                }
                mTask = null;
            }
        };
        mTask.execute("");
    }

    /**
     * Hands the address, port and url to the helper, with newport passed in both port positions.
     */
    @Override
    public void setTheServer(String strAddr, int newport,String url) {

        mIdUtil.setTheServer(strAddr,newport,url,newport);
    }

}
