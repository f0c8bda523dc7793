package com.pelvobex.listener;

import com.pelvobex.SYDReader.IdentityCardZ;

/**
 * descriptions: 读二代证的回调
 */

public interface ReadIdCardCallBack {
	
	void onReadPre();  //读身份证

	/**
	 * 处理读到的身份证的信息
	 * @param identityCardZ 读到的身份证的信息
	 * @param bmpArray  传过来的照片
	 * @param name  身份证的姓名
	 */
	void HandleResult(IdentityCardZ identityCardZ,byte[]bmpArray,short []name);

	/**
	 * These report status only; the card data itself arrives through HandleResult.
	 */
	void onReadSucc(String msg);
	void onReadFial(String msg,int code);//返回错误码
	
}
