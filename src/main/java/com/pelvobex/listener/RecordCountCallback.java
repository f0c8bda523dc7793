package com.pelvobex.listener;

public interface RecordCountCallback {
	
	/**
	 * Success passes total as a string, with typeTotal and isOverUpdate as ints.
	 */
	void onReadPre();
	void onReadFial(String msg, int code);
	void onReadSucc(String total,int typeTotal, int isOverUpdate);
}
