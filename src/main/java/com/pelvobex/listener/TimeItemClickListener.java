/*
 * Reports the finally chosen time as a message plus its index.
 */
package com.pelvobex.listener;

public interface TimeItemClickListener {
	//返回最后选定的时间标识
	public void getMessage(String msg,int index);
}
