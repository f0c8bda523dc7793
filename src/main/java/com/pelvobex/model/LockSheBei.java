/*
 * Holds a device MAC string and an advertised name through private fields with getters and
 * setters.
 */
package com.pelvobex.model;

public class LockSheBei {
	private String mac;
	private String advName;
	public String getAdvName() {
		return advName;
	}

	public void setAdvName(String advName) {
		this.advName = advName;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}	
}
