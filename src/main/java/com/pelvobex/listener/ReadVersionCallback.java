/*
 * Version-read callbacks: start, preparation, progress messages, failure code, and the resulting
 * version.
 */
package com.pelvobex.listener;

public interface ReadVersionCallback {
	
	void onStartDothing();
	void onReadPre();
	void onProgressUpdate(String msg);
	void onReadFial(String msg, int code);
	void onReadSucc(String version);
	
}
