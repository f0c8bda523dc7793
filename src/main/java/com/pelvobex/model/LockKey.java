/*
 * Pairs an int lock id with a string key through private fields and plain accessors.
 */
package com.pelvobex.model;

public class LockKey {
	private int lockid;
	private String key;
	public int getLockid() {
		return lockid;
	}
	public void setLockid(int lockid) {
		this.lockid = lockid;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
