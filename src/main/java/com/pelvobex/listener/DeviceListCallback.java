package com.pelvobex.listener;

import com.pelvobex.model.LockListResponse;

/**
 * 所有门禁点的回调参数
 *
 */
public interface DeviceListCallback {
	/**
	 * @param code 
	 * @param msg
	 */
	public void error(int code, String msg);
	
	/**成功
	 * @param lockList
	 * @param msg
	 */
	public void success(LockListResponse lockList,String msg);
}
