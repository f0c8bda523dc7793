package com.pelvobex.listener;

/**
 * 获取开门信息的回调参数
 *
 */
public interface OpenLockCallback {
	
	/**
	 * Start hook. onSucc and onFial later pass a message and a code.
	 */
	void onPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onFial(String msg, int code);
	
	/**成功
	 * @param msg
	 * @param code
	 */
	void onSucc(String msg, int code);
}
