/*
 * Mutable record holding an ID number, user name, card type, start and end time strings and an int
 * serial number. It is filled either by the six-argument constructor or by setters, and since the
 * fields are private the accessors are the only access.
 */
package com.pelvobex.model;

public class LockCard{
	private String IDNUM;
	private String UserName;
	private String CARDTYPE;
	private String StartTime;
	private String EndTime;
	private int SerialNum;


	public LockCard(){
	}
	
	/**
	 * Argument order differs from field order: card type first, then ID number, serial number,
	 * user name, start and end. Swapping two string arguments still compiles.
	 */
	public LockCard(String cardType,String idnum,int SerialNum,String Username,String StartTime, String EndTime){
		UserName=Username;
		CARDTYPE=cardType;
		IDNUM=idnum;
		this.SerialNum=SerialNum;
		this.StartTime=StartTime;
		this.EndTime=EndTime;
	}
	
	@Override
	public String toString() {
		// SerialNum is an int but is printed inside quotes like the string fields.
		return "LockCard{" +
				"IDNUM='" + IDNUM + '\'' +
				", UserName='" + UserName + '\'' +
				", CARDTYPE='" + CARDTYPE + '\'' +
				", StartTime='" + StartTime + '\'' +
				", EndTime='" + EndTime + '\'' +
				", SerialNum='" + SerialNum + '\'' +
				'}';
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	
	public String getCARDTYPE() {
		return CARDTYPE;
	}



	public void setCARDTYPE(String CARDTYPE) {
		this.CARDTYPE = CARDTYPE;
	}



	public String getStartTime() {
		return StartTime;
	}



	public void setStartTime(String startTime) {
		StartTime = startTime;
	}



	public String getEndTime() {
		return EndTime;
	}



	public void setEndTime(String endTime) {
		EndTime = endTime;
	}



	public int getSerialNum() {
		return SerialNum;
	}



	public void setSerialNum(int serialNum) {
		SerialNum = serialNum;
	}
	public String getIDNUM() {
		return IDNUM;
	}

	public void setIDNUM(String iDNUM) {
		IDNUM = iDNUM;
	}
}
