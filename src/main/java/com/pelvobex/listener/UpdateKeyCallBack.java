/*
 * Key-update callbacks: start, then failure or success, each with message and code.
 */
package com.pelvobex.listener;

/**
 * 升级密钥的回到的参数
 *
 */
public interface UpdateKeyCallBack {
	
	
	void onUpdatePre();
	void onUpdateFial(String msg, int code);
	void onUpdateSucc(String msg, int code);
	
}
