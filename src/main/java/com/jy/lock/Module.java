/*
 * Bridges a uni-app page to a Bluetooth door lock through the LockUtils helper. Each @UniJSMethod
 * call either returns a value at once or starts a lock operation. The operation's callback later
 * posts a Message to the shared handler, which wraps it as a map with "type" and "data" and fires
 * it as the global "blueToothCallBack" event; the scanned-device list goes out instead as
 * "bleListUpdateEvent". initWithOptions must run first, because it is the only place lockUtils is
 * assigned. doConnect or doOpenLock then set lockId and devMac, which the later commands read as
 * their target, while curPage and curLockKey carry request data into the callbacks.
 */
package com.jy.lock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvobex.SYDReader.IdentityCardZ;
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
import com.pelvobex.model.ICcard;
import com.pelvobex.model.LockCard;
import com.pelvobex.model.LockKey;
import com.pelvobex.model.LockSheBei;
import com.pelvobex.model.OpenDoorResoponse;
import com.pelvobex.model.Page;
import com.pelvobex.utils.LockUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Module extends UniModule {
    public static int REQUEST_CODE = 1000;
    String TAG = "LockModule";

    /**
     * Assigned only in initWithOptions and null until then; almost every JS method dereferences
     * it.
     */
    private LockUtils lockUtils;
    /**
     * Holds the lock's advertised name, not its MAC, and is the target of most commands; it stays
     * empty until doConnect or doOpenLock sets it.
     */
    private String lockId = "";
    /**
     * Last list given to setKeys; doUpdateKey builds its own local array and leaves this field as
     * it was.
     */
    private String[] decKeys = new String[]{""};
    /**
     * Used as the target only by doGetRecordCount and doUpdateKey; doConnect and doOpenLock
     * refresh it together with lockId.
     */
    private String devMac = "";

    /**
     * This default empty object is what doOpenLock uses when neither an option string nor an
     * earlier doConnect has replaced it.
     */
    private LockSheBei curLock = new LockSheBei();

    /**
     * Replaced by doUpdateKey only when a non-empty keyStr arrives; otherwise the previous key
     * record is sent to the lock again.
     */
    private LockKey curLockKey= new LockKey();

    /**
     * Never sent to the lock: doGetRecord and doRfidList only echo its curNum and pageSize back in
     * their result maps.
     */
    private Page curPage = new Page();

    /**
     * Fires the global event directly instead of through the handler, then answers the JS callback
     * with code "success123". When there is no instance or its context is not an Activity, neither
     * happens and the callback is never invoked.
     */
    @UniJSMethod(uiThread = false)
    public void testAsyncFunc(JSONObject options,UniJSCallback callback) {
        Log.e(TAG,"testAsyncFunc--"+options);
        if (null != mUniSDKInstance && mUniSDKInstance.getContext() instanceof Activity) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("type", "初始化完成");   //type为自定义，可与自己的私有方法中的返回结果区分
                mUniSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != callback) {
                JSONObject data = new JSONObject();
                data.put("code", "success123");
                callback.invoke(data);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc(JSONObject options) {
        Log.e(TAG,"testSyncFunc--"+options)	;
        JSONObject data = new JSONObject();
        // The returned map is "success" in every case; it does not depend on this openDoor call on
        // the LockDeviceManager singleton, which is given a fixed address.
        LockDeviceManager.getInstance().openDoor("00:00:5E:00:53:01");

        data.put("code", "success");
        return data;
    }

    /**
     * Reads SERVER_IP, SERVER_PORT and SERVER_URL from options; fastjson's getIntValue yields 0
     * when SERVER_PORT is absent. lockUtils is only initialized when the context is an Activity,
     * so a call without one leaves every lock command unusable.
     */
    @UniJSMethod(uiThread = false)
    public void initWithOptions(JSONObject options) {
        if (null != mUniSDKInstance && mUniSDKInstance.getContext() instanceof Activity) {
            Activity mActivity = (Activity) mUniSDKInstance.getContext();
            lockUtils = LockUtils.getInstance(mActivity);
            lockUtils.init();
            lockUtils.setTheServer(options.getString("SERVER_IP"), options.getIntValue("SERVER_PORT"), options.getString("SERVER_URL"));
            // Code 100 reaches the handler as type "SDKINIT" with data true; the text put in
            // msg.obj is not forwarded, because case 100 ignores it.
            Message msg = handler.obtainMessage();
            msg.obj = "初始化已完成";
            msg.what = 100;
            handler.sendMessage(msg);
        }
        Log.e(TAG,"initWithOptions--"+options);
    }

    /**
     * biVal is the scan duration as decimal text, so "10" becomes 10; text that is not an integer
     * makes Integer.parseInt throw before any scan starts. The handler goes to lockUtils.scan
     * together with a fresh MyLeScanCallback, which appends matching devices to
     * lockUtils.mDevList.
     */
    @UniJSMethod(uiThread = false)
    public boolean scanBlueToothWithTime(String biVal) {
        Log.e(TAG,"scanBlueToothWithTime--"+biVal);
        MyLeScanCallback mLeScanCallback = new MyLeScanCallback();
        // b is whatever lockUtils.scan reports, returned to the page unchanged.
        boolean b=lockUtils.scan(handler, mLeScanCallback, Integer.parseInt(biVal));
        // The shared device list is emptied once scan has returned, so the next code-101 update
        // lists only devices added after this point.
        lockUtils.mDevList.clear();
        return b;
    }

    /**
     * Only records the chosen lock: it parses LockSheBei JSON and copies its mac and advName into
     * devMac and lockId. No Bluetooth link is opened here and no event is fired.
     */
    @UniJSMethod(uiThread = false)
    public void doConnect(String biVal) {
        curLock=   JSONObject.parseObject(biVal, LockSheBei.class);
        devMac = curLock.getMac();
        lockId = curLock.getAdvName();
    }

    /**
     * key is a JSON array, and each element becomes its toString form, so ["a1","b2"] gives
     * {"a1","b2"} and [12,34] gives {"12","34"}. The array is kept in decKeys and handed to
     * lockUtils before the message is posted.
     */
    @UniJSMethod(uiThread = false)
    public void setKeys(String key) {
        JSONArray jsonArray = JSON.parseArray(key);
        List<String> strings = new ArrayList<>();
        for (Object o : jsonArray) {
            strings.add(o.toString());
        }
        decKeys = strings.toArray(new String[strings.size()]);
        lockUtils.setKeys(decKeys);
        Message msg = handler.obtainMessage();
        msg.obj = "keys设置完成";
        // Code 32 reaches the handler, which sends it as the "doSetKeys" event.
        msg.what = doSetKeys;
        handler.sendMessage(msg);

    }

    @UniJSMethod(uiThread = false)
    public String getKeys() {

        String[] strings = lockUtils.getKeys();
        return JSONObject.toJSONString(doJoin(strings));

    }

    /**
     * A plain comma join, so {"k"} gives "k" and an empty array gives an empty string.
     */
    public String doJoin(String[] strings) {

        return String.join(",", strings);
    }

    /**
     * A non-empty option replaces curLock, while null or empty reuses the lock from doConnect or
     * an earlier doOpenLock. In both cases lockId and devMac are refreshed from curLock before the
     * open request goes out, so later commands target the same lock.
     */
    @UniJSMethod(uiThread = false)
    public void doOpenLock(String option) {
        if (option!=null&&!option.isEmpty())
         {
             curLock= JSONObject.parseObject(option,LockSheBei.class);
             Log.e(TAG,"doOpenLock--"+option);
         }
        //开锁回调
        OpenLockCallback oplockCallback = new OpenLockCallback() {


            @Override
            public void onPre() {

            }

            @Override
            public void onFial(String errMsg, int errCode) {
                //开锁失败回调
                Log.e(TAG,"开锁失败--"+errMsg);
                Map<String, Object> map = new HashMap();
                map.put("retCode", errCode);
                map.put("result", errMsg);   //设备返回结果
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onSucc(String succMsg, int blelock) {
                //开锁成功回调
                Map<String, Object> map = new HashMap();
                map.put("retCode", 0);
                map.put("result", succMsg);   //设备返回结果
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doOpenLock;
                handler.sendMessage(msg);
            }
        };
        Log.e(TAG, "doOpenLock--"+curLock.getAdvName());
        lockId=curLock.getAdvName();
        devMac=curLock.getMac();
        // isNeedScan selects how the lock is addressed: by its advertised name when true, by its
        // MAC address when false.
        if (lockUtils.isNeedScan) {
            lockUtils.OpenLockbyBlue(curLock.getAdvName(), oplockCallback);//蓝牙开锁，按门锁蓝牙广播名
        }else{
            lockUtils.OpenLockbyBlue(curLock.getMac(), oplockCallback);//蓝牙开锁，按门锁mac地址
        }

    }

    @UniJSMethod(uiThread = false)
    public void doSyncTime(String time) {
        //对时功能
        if (time !=null&&!time.isEmpty())
        {

        }
        myRfidCardCallback = new RfidCardCallback() {
            @Override
            public void onRfidPre() {
            }

            @Override
            public void onRfidSucc(final String errMsg, int errorCode) {
                Log.e(TAG, "同步时间成功--"+errMsg);
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("retCode",0);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doSyncTime;
                handler.sendMessage(msg);
            }

            @Override
            public void onRfidFial(String errMsg, int errorCode) {
                Log.e(TAG,"同步时间失败-"+errMsg+"-"+lockId);
                Map<String, Object> map = new HashMap();
                map.put("domin", errMsg);   //设备返回结果
                map.put("code",-111);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        };
        lockUtils.setTimebyBlueNotDisc(time,lockId,myRfidCardCallback);
    }

    @UniJSMethod(uiThread = false)
    public void doGetTime() {
        //获取门锁时间
        lockUtils.getTimebyBlue(lockId, new GetTimeCallback() {
            @Override
            public void onReadPre() {
            }

            @Override
            public void onReadSucc(String errMsg, String rzTime) {
                Log.e(TAG, "获取锁时间成功-"+errMsg+"-"+rzTime);
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("retCode",0);
                map.put("rzTime",rzTime);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doGetTime;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadFial(String errMsg, int errCode) {
                Log.e(TAG,"获取锁时间--"+errMsg);
                Map<String, Object> map = new HashMap();
                map.put("domin", errMsg);   //设备返回结果
                map.put("code",errCode);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doGetVersion() {
        //获取版本
        Log.i(TAG, "doGetVersion-获取版本-"+lockId);
        lockUtils.ReadDeviceVersion(lockId, new ReadVersionCallback() {
            @Override
            public void onStartDothing() {

            }

            @Override
            public void onProgressUpdate(String progress) {

            }

            @Override
            public void onReadPre() {
            }

            @Override
            public void onReadFial(String errMsg, int errCode) {
                Log.e(TAG, "获取版本-"+errMsg);
                Message msg = handler.obtainMessage();
                msg.obj = errMsg;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadSucc(String errMsg) {
                Log.e(TAG, "获取版本-"+errMsg);
                Message msg = handler.obtainMessage();
                msg.obj = errMsg;
                msg.what = doGetVersion;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doGetVoltage() {
        lockUtils.getBatVolbyblue(lockId, new BatvolCallback() {
            @Override
            public void onReadFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("retCode", errCode);
                map.put("result", errMsg);   //设备返回结果
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadPre() {

            }

            @Override
            public void onReadSucc(String sucMsg, String batvol) {
                Map<String, Object> map = new HashMap();
                map.put("retCode", 0);
                map.put("result", sucMsg);   //设备返回结果
                map.put("batvol",batvol);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doGetVoltage;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public boolean blueToothIsConnect() {
        //判断蓝牙是否已连接，返回boolean
        boolean isConnected = lockUtils.blueToothIsConnect();
        Log.i(TAG, "blueToothIsConnect: "+isConnected);
        return isConnected;
    }

    @UniJSMethod(uiThread = false)
    public boolean blueToothIsEnable() {
        //判断蓝牙是否已经打开
        boolean isConnected = lockUtils.blueToothIsEnable();
        Log.i(TAG, "blueToothIsEnable: "+isConnected);
        return isConnected;
    }

    @UniJSMethod(uiThread = false)
    public void blueToothDisconnect() {
        //蓝牙设备断开连接
        lockUtils.blueToothDisconnect();
        Log.i(TAG, "blueToothDisconnect");
    }

    @UniJSMethod(uiThread = false)
    public void stopScan() {
        //蓝牙设备停止扫描
        lockUtils.stopScan();
        Log.i(TAG, "stopScan: ");
    }
    @UniJSMethod(uiThread = false)
    public void doGetRecordCount() {
        //统计记录数
        lockUtils.doGetRecordCount(devMac, new RecordCountCallback() {
            @Override
            public void onReadPre() {
            }

            @Override
            public void onReadFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("retCode",errCode);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);

            }

            @Override
            public void onReadSucc(String errMsg, int errCode,int cardNum) {
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("retCode",0);
                map.put("cardNum",cardNum);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what =doGetRecordCount;
                handler.sendMessage(msg);

            }
        });
        Log.i(TAG, "stopScan: ");
    }

    @UniJSMethod(uiThread = false)
    public void doRfidCount() {
        //获取当前卡数
        lockUtils.readRfidCardNums(lockId, new RecordCountCallback() {
            @Override
            public void onReadPre() {
            }

            @Override
            public void onReadFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("retCode",errCode);
                map.put("cardNum",-1);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadSucc(String errMsg, int rfids,int rfidTotal) {

                Map<String, Object> map = new HashMap();
                // result here is a fixed text, not the SDK's message.
                map.put("result", "获取成功");
                map.put("retCode",0);
                map.put("cardNum",rfidTotal);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doRfidCount;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doGetRecord(String pageStr) {
        if (pageStr!=null&&!pageStr.isEmpty())
        {
                curPage= JSONObject.parseObject(pageStr,Page.class);
                Log.e(TAG,"doGetRecord--"+pageStr);
        }
        //获取开门记录
        lockUtils.ReadLockRecord(lockId, new RfidHisOpenDoorCallback() {
            @Override
            public void onRfidPre() {

            }

            @Override
            public void onRfidFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("curNum",curPage.getCurNum());
                map.put("retCode",errCode);
                map.put("cardData",null);
                map.put("pageNum",curPage.getPageSize());

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);

            }

            @Override
            public void onRfidSucc(String errMsg, List<OpenDoorResoponse> ids) {

                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("curNum",curPage.getCurNum());
                map.put("retCode",0);
                map.put("cardData",ids);
                map.put("pageNum",curPage.getPageSize());
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what =doGetRecord;
                handler.sendMessage(msg);
            }
        });
        Log.i(TAG, "stopScan: ");
    }

    @UniJSMethod(uiThread = false)
    public void doRfidList(String pageStr) {
        if (pageStr!=null&&!pageStr.isEmpty()) {
            curPage= JSONObject.parseObject(pageStr,Page.class);
            Log.e(TAG,"doRfidList--"+pageStr);
        }
        //获取卡列表
        lockUtils.readRfidCardList(lockId, new ReadRfidCardListCallback() {
            @Override
            public void onReadFial(String errMsg, int errCode) {

                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("curNum",curPage.getCurNum());
                map.put("retCode",errCode);
                map.put("cardData",null);
                map.put("pageNum",curPage.getPageSize());

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadSucc(String errMsg, int errCode, int cardNum, HashSet<LockCard> cards) {

                Map<String, Object> map = new HashMap();
                map.put("result", errMsg);   //设备返回结果
                map.put("curNum",curPage.getCurNum());
                map.put("retCode",0);
                map.put("cardData",cards);
                map.put("pageNum",curPage.getPageSize());
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doRfidList;
                handler.sendMessage(msg);

            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doReadRfid() {
        //读卡
        lockUtils.ReadRfidCard(lockId, new ReadRfidCardCallback() {
            @Override
            public void onReadPre() {

            }

            @Override
            public void onReadFial(String errMsg, int status) {
                Map<String, Object> map = new HashMap();
                map.put("retCode", -1);
                map.put("result", "读取读取失败-" + errMsg);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onReadSucc(String sucMsg, String cardType, String cardNo) {

                Map<String, Object> map = new HashMap();
                map.put("retCode", 0);
                map.put("result", "读取卡号成功");
                map.put("cardType",cardType);
                map.put("cardNO",cardNo);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doReadRfid;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doReadIDCard() {
        //读身份证
       lockUtils.readIdCard(lockId, new ReadIdCardCallBack() {
           @Override
           public void onReadPre() {

           }

           @Override
           public void onReadFial(String errMsg, int status) {
               Log.i(TAG, "onReadFial: " + errMsg);

               Map<String, Object> map = new HashMap();
               map.put("retCode", status);
               map.put("result", errMsg);   //设备返回结果

               Message msg = handler.obtainMessage();
               msg.obj = map;
               msg.what = error;
               handler.sendMessage(msg);

           }

           @Override
           public void onReadSucc(String errMsg) {
               Log.i(TAG, "onReadSucc: " + errMsg);

               Map<String, Object> map = new HashMap();
               map.put("retCode", 0);
               map.put("result", errMsg);

               Message msg = handler.obtainMessage();
               msg.obj = map;
               msg.what = doReadIDCard;
               handler.sendMessage(msg);
           }

           @Override
           public void HandleResult(IdentityCardZ idcard, byte[] image, short[] imagelen) {
              //以下为身份证所有信息属性

               Map<String, Object> map = new HashMap();
               map.put("address", idcard.address);
               map.put("authority", idcard.authority);
               map.put("avatar", idcard.avatar);
               map.put("birth", idcard.birth);
               map.put("cardNo", idcard.cardNo);
               map.put("ethnicity", idcard.ethnicity);
               map.put("name", idcard.name);
               map.put("period", idcard.period);
               map.put("sex", idcard.sex);

               map.put("dn", idcard.dn);
               map.put("Fingerprint", idcard.Fingerprint);
               map.put("FingerFlag", idcard.FingerFlag);
               map.put("englishname", idcard.englishname);
               map.put("nation", idcard.nation);
               map.put("certver", idcard.certver);
               map.put("certorg", idcard.certorg);
               map.put("certtype", idcard.certtype);

               map.put("passNum", idcard.passNum);
               map.put("visaNum", idcard.visaNum);

               map.put("image", image);
               map.put("imagelen", imagelen);
               // retCode 0 marks this map as a success, like the onReadSucc one.
               map.put("retCode", 0);

               Message msg = handler.obtainMessage();
               msg.obj = map;
               msg.what = doReadIDCard;
               handler.sendMessage(msg);


           }
       });
    }

    @UniJSMethod(uiThread = false)
    public void doAddRfid(String cardStr) {
        LockCard lockCard = null;
        if (cardStr!=null&&!cardStr.isEmpty())
        {
            lockCard= JSONObject.parseObject(cardStr,LockCard.class);
        }
        Log.e(TAG, "写入卡--"+lockCard.toString());
        lockUtils.AddRfidCard(lockId, lockCard.getCARDTYPE(),
                lockCard.getIDNUM(),
                lockCard.getUserName(),
                lockCard.getStartTime(),
                lockCard.getEndTime(),
                lockCard.getSerialNum(),
                new RfidCardCallback() {
                    @Override
                    public void onRfidPre() {
                    }

                    @Override
                    public void onRfidSucc(String result, int type) {
                        Map<String, Object> map = new HashMap();
                        map.put("retCode",0);
                        map.put("result", result);

                        Message msg = handler.obtainMessage();
                        msg.obj = map;
                        msg.what = doAddRfid;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onRfidFial(String errMsg, int errCode) {
                        Map<String, Object> map = new HashMap();
                        map.put("retCode",errCode);
                        map.put("result", errMsg);

                        Message msg = handler.obtainMessage();
                        msg.obj = map;
                        msg.what = error;
                        handler.sendMessage(msg);
                    }
                });
    }

    @UniJSMethod(uiThread = false)
    public void doDelRfid(String cardStr) {
        ICcard iCcard = null;
        if (cardStr!=null&&!cardStr.isEmpty())
        {
            iCcard= JSONObject.parseObject(cardStr,ICcard.class);
            Log.e(TAG,"doRfidList--"+cardStr);
        }
        //删除卡
        lockUtils.delRfidCard(iCcard.getCARDTYPE(), lockId, iCcard.getIDNUM(), new RfidCardCallback() {
            @Override
            public void onRfidPre() {
            }

            @Override
            public void onRfidSucc(String result, int type) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",0);
                map.put("result", "删除成功");

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doDelRfid;
                handler.sendMessage(msg);

            }

            @Override
            public void onRfidFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",errCode);
                map.put("result", errMsg);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        });

    }

    @UniJSMethod(uiThread = false)
    public void doDelAllRecord() {
        //清除记录
        lockUtils.DelLockData("1", lockId, new RfidCardCallback() {
            @Override
            public void onRfidPre() {
            }

            @Override
            public void onRfidSucc(String result, int type) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",0);
                map.put("result", result);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doDelAllRecord;
                handler.sendMessage(msg);
            }

            @Override
            public void onRfidFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",-1);
                map.put("result", errMsg);

                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doDelAllRfid() {
        //清空卡列表
        lockUtils.DelLockData("0", lockId, new RfidCardCallback() {
            @Override
            public void onRfidPre() {
            }

            @Override
            public void onRfidSucc(String result, int type) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",0);
                map.put("result", result);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doDelAllRfid;
                handler.sendMessage(msg);
            }

            @Override
            public void onRfidFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",-1);
                map.put("result", errMsg);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void doUpdateKey(String keyStr) {

        if (null!=keyStr&&!keyStr.isEmpty())
        {
            curLockKey=JSONObject.parseObject(keyStr,LockKey.class);
            Log.e(TAG,"doUpdateKey--"+curLockKey.getLockid());
        }
        // When keyStr was null or empty, this parses the key text of the previous curLockKey.
        JSONArray jsonArray = JSON.parseArray(curLockKey.getKey());
        List<String> strings = new ArrayList<>();
        for (Object o : jsonArray) {
            strings.add(o.toString());
        }
        // This local array shadows the decKeys field, so the keys sent to the lock here are not
        // stored in the module.
        String[] decKeys = strings.toArray(new String[strings.size()]);
        // The update goes to devMac, with the lock id taken from the key record rather than from
        // lockId.
        lockUtils.updateLockKeys(devMac, curLockKey.getLockid(), decKeys, new KeysUpdateCallback() {
            @Override
            public void onRfidPre() {
            }

            @Override
            public void onRfidSucc(String result, int type) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",0);
                map.put("result", result);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = doUpdateKey;
                handler.sendMessage(msg);
            }

            @Override
            public void onRfidFial(String errMsg, int errCode) {
                Map<String, Object> map = new HashMap();
                map.put("retCode",errCode);
                map.put("result", errMsg);
                Message msg = handler.obtainMessage();
                msg.obj = map;
                msg.what = error;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Holds the latest callback given to setTimebyBlueNotDisc.
     */
    private RfidCardCallback myRfidCardCallback;
    private Object mUIHandler;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this module. handleMessage runs on that thread for every message the lock
     * callbacks post.
     */
    Handler  handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e(TAG, "Message-"+msg.toString());
            Map<String, Object> map = new HashMap<>();
            super.handleMessage(msg);
            // The case labels use the private final int codes below, which are compile-time
            // constants. A new code must differ from each of them and from the literal cases 10,
            // 30, 31, 100, 101, 102 and 810, or the switch will not compile.
            switch (msg.what) {
                // Failure payloads differ by command: most carry retCode and result, doSyncTime
                // and doGetTime use domin and code, and doGetVersion sends a bare string.
                case error:
                    map.put("type", "error");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doSyncTime:
                    map.put("type", "doSyncTime");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doGetTime:
                    map.put("type", "doGetTime");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doReadRfid:
                    map.put("type", "doReadRfid");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doOpenLock:
                    map.put("type", "doOpenLock");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doAddRfid:
                    map.put("type", "doAddRfid");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doDelRfid:
                    map.put("type", "doDelRfid");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doRfidCount:
                    map.put("type", "doRfidCount");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doRfidList:
                    map.put("type", "doRfidList");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                // This class never posts 102, 10, 30, 31, 810 or doVersionUpdate itself.
                // lockUtils.scan is the only place it hands the handler out.
                case 102:
                    map.put("type", "doConnect");
                    map.put("data", true);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                // For 10, 30, 31 and the default case, type is the integer code itself rather than
                // a name, so the page sees, for example, type 30.
                case 10:
                    map.put("type", msg.what);
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doGetVoltage:
                    map.put("type", "doGetVoltage");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doGetRecordCount:
                    map.put("type", "doGetRecordCount");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doGetRecord:
                    map.put("type", "doGetRecord");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case 810:
                    // msg.obj must be a List, because it is cast before fastjson turns it into
                    // JSON text. The event reuses type doGetRecord but with data as a string,
                    // whereas code 19 sends a map.
                    map.put("data", JSONObject.toJSONString((List) msg.obj));
                    map.put("type", "doGetRecord");
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doGetVersion:
                    map.put("type", "doGetVersion");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doVersionUpdate:
                    map.put("type", "doVersionUpdate");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doDelAllRecord:
                    map.put("type", "doDelAllRecord");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doDelAllRfid:
                    map.put("type", "doDelAllRfid");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doUpdateKey:
                    map.put("type", "doUpdateKey");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doReadIDCard:
                    map.put("type", "doReadIDCard");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case 30:
                    map.put("type", msg.what);
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case 31:
                    map.put("type", msg.what);
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case doSetKeys:
                    map.put("type", "doSetKeys");
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;

                case 100:
                    map.put("type", "SDKINIT");
                    map.put("data", true);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;
                case 101:
                    //扫描到的设备列表更新
                    List<LockSheBei>lockShebeis=new ArrayList<>();
                    // Builds one LockSheBei per device in lockUtils.mDevList, copying only its
                    // name and address. The JSON text is fired as bleListUpdateEvent, with no type
                    // key.
                    for (BluetoothDevice device :
                            lockUtils.mDevList) {
                        LockSheBei lockSheBei=new LockSheBei();
                        lockSheBei.setAdvName(device.getName());
                        lockSheBei.setMac(device.getAddress());
                        lockShebeis.add(lockSheBei);
                    }
                    map.put("data", JSONObject.toJSONString(lockShebeis));
                    mWXSDKInstance.fireGlobalEventCallback("bleListUpdateEvent", map);
                    break;
                default:
                    map.put("type", msg.what);
                    map.put("data", msg.obj);
                    mWXSDKInstance.fireGlobalEventCallback("blueToothCallBack", map);
                    break;

            }
        }
    };

    /**
     * The msg.what codes, each named after the "type" the handler sends it as.
     */
    private final int error=1;
    private final int doSyncTime=2;
    private final int doGetTime=3;
    private final int doOpenLock=5;
    private final int doReadRfid=4;
    private final int doAddRfid=6;
    private final int doDelRfid=7;
    private final int doRfidCount=8;
    private final int doRfidList=9;
    private final int doGetRecordCount=18;
    private final int doGetRecord=19;
    private final int doGetVoltage=16;
    private final int doGetVersion=20;
    private final int doVersionUpdate=21;
    private final int doDelAllRecord=22;
    private final int doDelAllRfid=23;
    private final int doUpdateKey=24;
    private final int doReadIDCard=25;
    /**
     * Only setKeys posts this code, which lies clear of the literal cases 30 and 31.
     */
    private final int doSetKeys=32;

    //扫描蓝牙设备结果的回调
    public class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Keeps only devices whose trimmed name contains "HOD-NB" or "HOD-L": a device named "
            // HOD-L01 " passes, while one with an empty or null name is skipped before its name is
            // trimmed.
            if (device != null && !TextUtils.isEmpty(device.getName()) && (device.getName().trim().contains("HOD-NB") || device.getName().trim().contains("HOD-L"))) {
                String shbbMAC = device.getAddress();
                String shbbNAME = device.getName();
                boolean isExist = false;
                if (isExist == false) {
                    // Deduplicates by MAC with a linear pass over mDevList, so a lock that
                    // advertises many times is stored once; the first BluetoothDevice seen for an
                    // address is the one kept.
                    for (BluetoothDevice dev : lockUtils.mDevList) {
                        if (dev.getAddress().equals(shbbMAC)) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (isExist == false) {
                    Log.e(TAG,"=找到新设备==" + shbbMAC + "==" + shbbNAME + "==");
                    // Entries are only appended here; they reach the page when the handler handles
                    // code 101.
                    lockUtils.mDevList.add(device);
                }
            }
        }
    }

}
