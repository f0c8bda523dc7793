/*
 * Called when database initialization is over; it carries no result.
 */
package com.pelvobex.listener;

/**
 * descriptions: 数据库初始化的回调
 */

public interface InitDBCallback {
	
	public void onOver();
}
