package com.pelvobex.listener;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface ReadRfidCardCallback {
	
	/**
	 * Start hook. Success passes card number, time and card type, all as strings.
	 */
	void onReadPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onReadFial(String msg, int code);
	
	/**成功
	 * @param cardNo
	 * @param time
	 * @param cardType
	 */
	void onReadSucc(String cardNo, String time, String cardType);

	
}
