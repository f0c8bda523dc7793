/*
 * A Dialog that keeps the Back key from closing it. Back is consumed and passed to an optional
 * onkeyDownListener. Every other key goes to the normal Dialog handling.
 */
package com.pelvobex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelvobex.listener.onkeyDownListener;

public class MyDialog_1 extends Dialog {
    private onkeyDownListener downListener;
    public MyDialog_1(Context context) {
        super(context);
    }

    protected MyDialog_1(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MyDialog_1(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(downListener!=null){
                    downListener.onkeyDow();
                }
                // Returning true marks Back as handled even when no listener is set, so the dialog
                // stays open in both cases.
                return true;
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

    public void setDownListener(onkeyDownListener downListener) {
        this.downListener = downListener;
    }
}
