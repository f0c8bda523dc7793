/*
 * Mutable record of seven string fields (time, card type, state, user name, lock id, serial
 * number, ID number), reachable both as public fields and through accessors.
 */
package com.pelvobex.model;

public class OpenDoorResoponse {
	public String Time;//开门时间
	public String CARDTYPE;//卡类型
	public String State;//状态
	public String userName;//姓名
	public String LockID;//设备串号
	public String SerialNum;//卡号
	public String IDNUM;//身份证号
	/**
	 * Because the fields are public, these accessors return exactly what direct field access
	 * gives; setters do no validation or trimming.
	 */
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getCARDTYPE() {
		return CARDTYPE;
	}
	public void setCARDTYPE(String cARDTYPE) {
		CARDTYPE = cARDTYPE;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLockID() {
		return LockID;
	}
	public void setLockID(String lockID) {
		LockID = lockID;
	}
	public String getSerialNum() {
		return SerialNum;
	}
	public void setSerialNum(String serialNum) {
		SerialNum = serialNum;
	}
	public String getIDNUM() {
		return IDNUM;
	}
	public void setIDNUM(String iDNUM) {
		IDNUM = iDNUM;
	}
	@Override
	public String toString() {
		// Every field is a String, so each is quoted, and a null field prints as null inside the
		// quotes.
		return "OpenDoorResoponse{" +
				"Time='" + Time + '\'' +
				", CARDTYPE='" + CARDTYPE + '\'' +
				", State='" + State + '\'' +
				", userName='" + userName + '\'' +
				", LockID='" + LockID + '\'' +
				", SerialNum='" + SerialNum + '\'' +
				", IDNUM='" + IDNUM + '\'' +
				'}';
	}
}
