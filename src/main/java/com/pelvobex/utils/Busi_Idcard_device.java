/*
 * Turns ID-card read outcomes, posted as Handler messages, into calls on a ReadIdCardCallBack.
 * Every message first sets isClosed and dismisses the shared progress dialog kept by Common. Then
 * msg.what chooses the report: 0 hands the IdentityCardZ in msg.obj to onReadSucc and
 * HandleResult, the listed negative codes and MSG_CHECK_ID_FAIL pass the String in msg.obj to
 * onReadFial with code -1 or -2, and any other value reports nothing. setIdCardCallback must run
 * before the first message, since callBack is used without a null check.
 */
package com.pelvobex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvobex.SYDReader.IdentityCardZ;
import com.pelvobex.listener.ReadIdCardCallBack;

public class Busi_Idcard_device {
    public String bmpPath;

    public boolean isFail = false;
    public boolean getResult = false;
    public boolean continueflag = false;
    private ReadIdCardCallBack callBack;
    public static final int MSG_CHECK_ID_FAIL = 4;
    protected Context main_activity;
    protected boolean isClosed = false;


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so dialog dismissal and callbacks run on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isClosed = true;
            Common.progressbarEnd();

            switch (msg.what) {
                case -1:
                case -2:
                case -3:
                case -4:
                case -7: {
                    // With continueflag set, a failure is reported as HandleResult with three
                    // nulls instead of onReadFial, and the handler returns at once; each failure
                    // branch repeats this rule.
                    if (continueflag) {
                        callBack.HandleResult(null, null, null);
                        return;
                    }
                    System.out.println("msg.what=" + msg.what + "msg.org=" + msg.obj);
                    // msg.obj must be a String or null here; any other type throws
                    // ClassCastException inside handleMessage.
                    String errMsg = (String) msg.obj;
                    callBack.onReadFial(errMsg, -1);
                    break;
                }
                case MSG_CHECK_ID_FAIL: {
                    if (continueflag) {
                        callBack.HandleResult(null, null, null);
                        return;
                    }
                    String errMsg = (String) msg.obj;
                    // 无有效错误信息时使用默认提示
                    if (TextUtils.isEmpty(errMsg) || "anyType{}".equals(errMsg)) {
                        errMsg = "证件读取失败。";
                    }

                    callBack.onReadFial(errMsg, -1);

                    break;
                }
                case -5:
                case -6:
                case -8:
                case -9:
                case -10:
                case -11:
                case -12: {
                    if (continueflag) {
                        callBack.HandleResult(null, null, null);
                        return;
                    }
                    System.out.println("msg.what=" + msg.what + "msg.org=" + msg.obj);
                    String errMsg = (String) msg.obj;
                    // This group reports -2 where the first group and MSG_CHECK_ID_FAIL report -1,
                    // so the callback can tell the two failure sets apart.
                    callBack.onReadFial(errMsg, -2);
                    break;
                }
                case 0: {// 读卡成功
                    // Only the success branch writes isFail; no branch here sets it to true.
                    isFail = false;
                    IdentityCardZ info = (IdentityCardZ) msg.obj;
                    callBack.onReadSucc("证件读取成功");
                    callBack.HandleResult(info, null, null);
                    break;
                }

            }
        }

    };

    public Busi_Idcard_device(Context context) {
        this.main_activity = context;
    }

    public void setIdCardCallback(ReadIdCardCallBack callBack0) {
        this.callBack = callBack0;
    }
}
