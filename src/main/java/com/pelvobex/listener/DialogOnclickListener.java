/*
 * Hooks for a dialog's confirm and cancel buttons, each given the dialog.
 */
package com.pelvobex.listener;

import android.app.Dialog;

/**
 * descriptions: 自定义Dialog监听
 */
public interface DialogOnclickListener {
	
	public void btnSure(Dialog dialog);
	public void btnCancel (Dialog dialog);

}
