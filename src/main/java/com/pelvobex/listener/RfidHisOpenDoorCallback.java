package com.pelvobex.listener;

import com.pelvobex.model.OpenDoorResoponse;

import java.util.List;

/**
 * 获取上传祖卡信息的回调回调
 *
 */
public interface RfidHisOpenDoorCallback {
	
	/**
	 * Start hook. Success delivers the device id and a list of OpenDoorResoponse records.
	 */
	void onRfidPre();
	/**失败
	 * @param msg
	 * @param code
	 */
	void onRfidFial(String msg, int code);
	
	/**成功
	 * @param deviceId
	 * @param openDoorResoponses
	 */
	void onRfidSucc(String deviceId, List<OpenDoorResoponse> openDoorResoponses);

	
}
