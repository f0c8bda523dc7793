package com.pelvobex.listener;

public interface RecordCountCallback {
	
	/**
	 * Success passes a message, the result code and the count.
	 */
	void onReadPre();
	void onReadFial(String msg, int code);
	void onReadSucc(String msg,int code, int count);
}
