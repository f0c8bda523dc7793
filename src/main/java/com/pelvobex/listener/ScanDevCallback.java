/*
 * Called when a scan ends; the flag reports whether it timed out.
 */
package com.pelvobex.listener;

/**
 * 扫描到蓝牙设备之后的回调方法
 *
 */
public interface ScanDevCallback {
	void over(boolean overtime);
}
