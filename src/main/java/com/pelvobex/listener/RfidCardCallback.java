package com.pelvobex.listener;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface RfidCardCallback {
	
	/**
	 * Start hook. A result then comes as onRfidFial with a code or onRfidSucc with a type.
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
