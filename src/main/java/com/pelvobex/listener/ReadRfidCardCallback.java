package com.pelvobex.listener;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface ReadRfidCardCallback {
	
	/**
	 * Start hook. Success passes the message, card type and card number, all as strings.
	 */
	void onReadPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onReadFial(String msg, int code);
	
	/**成功
	 * @param msg
	 * @param cardType
	 * @param cardNo
	 */
	void onReadSucc(String msg, String cardType, String cardNo);

	
}
