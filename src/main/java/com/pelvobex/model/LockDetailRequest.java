/*
 * Two public string fields, lock id and logged-in user id, with setters only.
 */
package com.pelvobex.model;

public class LockDetailRequest {
	public String lockId;
	public String loginUserId;
	
	public void setLockId(String lockId) {
		this.lockId = lockId;
	}
	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}
	
}
