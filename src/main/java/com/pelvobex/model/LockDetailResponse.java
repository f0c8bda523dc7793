/*
 * Public-field response record for one lock's details; lockId is an int while the counts and times
 * are strings, and returnCode and returnMsg carry status.
 */
package com.pelvobex.model;

public class LockDetailResponse {
	
	public String endTime;
	public int lockId;
	public String lockName;
	public String managerPhone;
	
	public String idCardCount;
	public String onceCount;
	public String startTime;
	public String lockNameOrigin;
	public String returnCode;
	public String returnMsg;
	public String managerPhoto;
	public String appCount;
	public String devMac;
	public String lockNameAlias;//本地的别名
	
	public String manager;//lock管理员id
	public String managerName;//lock管理员名字
	public String lockCardCount;
	
}
