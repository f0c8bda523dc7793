/*
 * Single no-argument hook called when the shortcut key is pressed.
 */
package com.pelvobex.listener;

/**
 * descriptions: 监听快捷键按下之后的接口回调
 */
public interface onkeyDownListener {

	public void onkeyDow();
}
