package com.pelvobex.listener;

/**
 * 获取开门信息的回调参数
 *
 */
public interface OpenLockCallback {
	
	/**
	 * Start hook. onSucc later passes time and soc; onFial passes a message and code.
	 */
	void onPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onFial(String msg, int code);
	
	/**成功
	 * @param time
	 * @param soc
	 */
	void onSucc(String time, int soc);
}
