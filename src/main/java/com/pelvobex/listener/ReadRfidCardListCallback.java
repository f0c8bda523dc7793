package com.pelvobex.listener;

import com.pelvobex.model.LockCard;

import java.util.HashSet;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface ReadRfidCardListCallback {
	
	/**失败
	 * @param msg
	 * @param code
	 */
	void onReadFial(String msg, int code);
	
	/**成功
	 * @param msg
	 * @param code
	 * @param cardNum
	 * @param lockCards
	 */
	void onReadSucc(String msg, int code, int cardNum, HashSet<LockCard> lockCards);

	
}
