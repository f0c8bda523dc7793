/*
 * Read callbacks: start, failure with message and code, success with value and data.
 */
package com.pelvobex.listener;

public interface BatvolCallback {
	void onReadPre();
	void onReadFial(String msg, int code);
	void onReadSucc(String value,String data);
}
