/*
 * Hides the soft keyboard from the view that currently has focus in an activity or a dialog. Both
 * overloads share the static InputMethodManager in mInputMethod, fetched from the first caller's
 * context and reused afterwards. They do nothing when the device's API level is above 10. Failures
 * while hiding are printed and swallowed.
 */
package com.pelvobex.tools.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法管理
 * 
 */
public class InputMethodUtil {
    /**
     * Lazily filled by whichever overload runs first and reused by both.
     */
    public static InputMethodManager mInputMethod;

    /**
     * 关闭软键盘
     * 
     * @param act
     */
    public static void closeSoftKeyboard(Activity act) {
        // Only API levels 10 and below reach the hiding logic.
        if (Build.VERSION.SDK_INT > 10) {
            return;
        }
        if (mInputMethod == null) {
            mInputMethod = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethod == null) {
            return;
        }
        if (mInputMethod.isActive()) {
            try {
                // Without a focused view there is no window token to hide from, so nothing
                // happens.
                View foucs = act.getCurrentFocus();
                if (foucs != null) {
                    mInputMethod.hideSoftInputFromWindow(foucs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭软键盘
     * 
     * @param dialog
     */
    public static void closeSoftKeyboard(Dialog dialog) {
        if (Build.VERSION.SDK_INT > 10) {
            return;
        }
        if (mInputMethod == null) {
            // The dialog's context supplies the service when no manager has been cached yet.
            mInputMethod = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethod == null) {
            return;
        }
        if (mInputMethod.isActive()) {
            try {
                View foucs = dialog.getCurrentFocus();
                if (foucs != null) {
                    mInputMethod.hideSoftInputFromWindow(foucs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
