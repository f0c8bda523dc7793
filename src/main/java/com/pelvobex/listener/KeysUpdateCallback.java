package com.pelvobex.listener;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface KeysUpdateCallback {
	
	/**
	 * Same shape as RfidCardCallback: a start hook, a failure with code, a success with type.
	 */
	void onRfidPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onRfidFial(String msg, int code);
	
	/**成功
	 * @param result
	 * @param type
	 */
	void onRfidSucc(String result, int type);

	
}
