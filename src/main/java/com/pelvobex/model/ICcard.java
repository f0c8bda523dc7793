/*
 * Plain holder for a card type and ID number, readable through public fields or accessors.
 */
package com.pelvobex.model;

public class ICcard {
	public String CARDTYPE;
	public String IDNUM;
	
	public String getIDNUM() {
		return IDNUM;
	}
	
	public void setIDNUM(String iDNUM) {
		IDNUM = iDNUM;
	}
	public String getCARDTYPE() {
		return CARDTYPE;
	}
	public void setCARDTYPE(String cARDTYPE) {
		CARDTYPE = cARDTYPE;
	}
	
}
