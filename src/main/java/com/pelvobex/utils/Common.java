/*
 * Keeps one progress dialog and one alert builder in static fields so any screen can show, retitle
 * and dismiss them, and maps a one-byte ethnic-group code to its Chinese name. progressbarInit or
 * progressbarInit1 must run before setProgressbarText, progressbarSetMessage or progressbarEnd has
 * anything to act on; while no dialog is held those calls are silently skipped. Android dialogs
 * must be shown and dismissed on the UI thread, and the static fields are not synchronized, so
 * these calls belong there.
 */
package com.pelvobex.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Common {

    /**
     * Only the most recently created dialog is held; a second init overwrites the reference, so
     * progressbarEnd then dismisses only the newer one.
     */
    private static ProgressDialog progressBar = null;// 进度条
    private static AlertDialog.Builder builder = null;// AlertDialog

    /**
     * 初始化进度条
     */
    public static void progressbarInit(Context activity, String title,
                                       String msg) {
        progressBar = new ProgressDialog(activity);
        // Max 100 with one increment gives a progress of 1, though a ProgressDialog created this
        // way uses the spinner style, where these values are not drawn.
        progressBar.setMax(100);
        progressBar.incrementProgressBy(1);
        progressBar.setTitle(title);
        progressBar.setMessage(msg);
        // Back presses leave this dialog up, so the caller must reach progressbarEnd, as the
        // card-reader handler does for every message.
        progressBar.setCancelable(false);
        progressBar.show();
    }

    /**
     * 初始化进度条
     */
    public static void progressbarInit1(Context activity, String title,
                                        String msg, DialogInterface.OnCancelListener listener) {
        progressBar = new ProgressDialog(activity);
        progressBar.setMax(100);
        progressBar.incrementProgressBy(1);
        progressBar.setTitle(title);
        progressBar.setMessage(msg);
        // Unlike progressbarInit, the user can close this one with back or a touch outside, and
        // the listener then runs; the static field still holds the closed dialog until
        // progressbarEnd clears it.
        progressBar.setCancelable(true);
        progressBar.setCanceledOnTouchOutside(true);
        progressBar.setOnCancelListener(listener);
        progressBar.show();
    }

    /**
     * 设置进度条内容
     */
    public static void setProgressbarText(String text) {
        // The null check makes calls before an init or after progressbarEnd a no-op.
        if (progressBar != null)
            progressBar.setMessage(text);
    }

    /**
     * 设置进度条内容
     */
    public static void progressbarSetMessage(String text) {
        // Behaves exactly like setProgressbarText; both update the message of the held dialog.
        if (progressBar != null)
            progressBar.setMessage(text);

    }

    /**
     * 结束进度条
     */
    public static void progressbarEnd() {
        if (progressBar != null) {
            progressBar.dismiss();
            // Clearing the field makes repeated progressbarEnd calls harmless and makes the text
            // setters skip until the next init.
            progressBar = null;
        }
    }


    /**
     * 显示AlertDialog
     */
    public static void dialogInit(Context context, String title, String message) {
        // Each call builds a fresh dialog with only a title and message and no buttons; show()
        // creates and displays it, and the builder stays in the static field.
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.create();

        builder.show();
    }


    /**
     * Looks up the name for codes 1 through 57; every other byte, including 0 and all negative
     * values, yields "失败". For example, 3 returns "回族" and 58 falls to the default.
     */
    public static String getNation(byte nation) {
        // The empty start value is never returned, since every case and the default assign re.
        String re = "";
        switch (nation) {
            case 1:
                re = "汉族";
                break;
            case 2:
                re = "蒙族";
                break;
            case 3:
                re = "回族";
                break;
            case 4:
                re = "藏族";
                break;
            case 5:
                re = "维吾尔族";
                break;
            case 6:
                re = "苗族";
                break;
            case 7:
                re = "彝族";
                break;
            case 8:
                re = "壮族";
                break;
            case 9:
                re = "布依族";
                break;
            case 10:
                re = "朝鲜族";
                break;
            case 11:
                re = "满族";
                break;
            case 12:
                re = "侗族";
                break;
            case 13:
                re = "瑶族";
                break;
            case 14:
                re = "白族";
                break;
            case 15:
                re = "土家族";
                break;
            case 16:
                re = "哈尼族";
                break;
            case 17:
                re = "哈萨克族";
                break;
            case 18:
                re = "傣族";
                break;
            case 19:
                re = "黎族";
                break;
            case 20:
                re = "僳僳族";
                break;
            case 21:
                re = "佤族";
                break;
            case 22:
                re = "畲族";
                break;
            case 23:
                re = "高山族";
                break;
            case 24:
                re = "拉祜族";
                break;
            case 25:
                re = "水族";
                break;
            case 26:
                re = "东乡族";
                break;
            case 27:
                re = "纳西族";
                break;
            case 28:
                re = "景颇族";
                break;
            case 29:
                re = "柯尔克孜族";
                break;
            case 30:
                re = "土族";
                break;
            case 31:
                re = "达斡尔族";
                break;
            case 32:
                re = "仫佬族";
                break;
            case 33:
                re = "羌族";
                break;
            case 34:
                re = "布朗族";
                break;
            case 35:
                re = "撒拉族";
                break;
            case 36:
                re = "毛难族";
                break;
            case 37:
                re = "仡佬族";
                break;
            case 38:
                re = "锡伯族";//此处为锡伯族了
                break;
            case 39:
                re = "阿昌族";//此处为阿昌族了
                break;
            case 40:
                re = "普米族";//此处为普米族了
                break;
            case 41:
                re = "塔吉克族";//此处为塔吉克族了
                break;
            case 42:
                re = "怒族";//此处为怒族了
                break;
            case 43:
                re = "乌孜别克族";//此处为乌孜别克族了
                break;
            case 44:
                re = "俄罗斯族";//此处为俄罗斯族了
                break;
            case 45:
                re = "鄂温克族";//此处为鄂温克族了
                break;
            case 46:
                re = "崩龙族";//此处为崩龙族了
                break;
            case 47:
                re = "保安族";//此处为保安族了
                break;
            case 48:
                re = "裕固族";//此处为裕固族了
                break;
            case 49:
                re = "京族";//此处为京族了
                break;
            case 50:
                re = "塔塔尔族";//此处为塔塔尔族了
                break;
            case 51:
                re = "独龙族";//此处为独龙族了
                break;
            case 52:
                re = "鄂伦春族";//此处为鄂伦春族了
                break;
            case 53:
                re = "赫哲族";//此处为赫哲族了
                break;
            case 54:
                re = "门巴族";//此处为门巴族了
                break;
            case 55:
                re = "珞巴族";//此处为珞巴族了
                break;
            case 56:
                re = "基诺族";//此处为基诺族了
                break;
            case 57:
                re = "少数民族";//少数民族
                break;
            default:
                re = "失败";
                break;
        }
        return re;
    }
}
