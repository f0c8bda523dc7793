package com.pelvobex.tools.util;

/**
 * Plain holder for one APN entry. Every field starts as null and stays null until its setter is
 * called. The IP and port are kept as strings, so nothing here parses them or checks their range.
 */
public class ApnNode {
	/**
     * the ID of the APN
     *
     */
    private String	mStrApnID = null;
    /**
     * the name of the APN
     *
     */
    private String	mStrApnName = null;
    /**
     * the type of the APN
     *
     */
    private String 	mStrApnType = null;
    /**
     * the ip address of the APN
     *
     */
    private String 	mStrApnIP = null;
    /**
     * the port of the APN
     *
     */
    private String 	mStrApnPort = null;

    /**
     * 返回apnid
     *
     * @return apn id
     */
    public String getApnID() {
        return mStrApnID;
    }

    /**
     * 设置apnid
     * 
     * @param apnID apn id
     */
    public void setApnID(String apnID) {
        this.mStrApnID = apnID;
    }

    /**
     * 返回apnname
     * 
     * @return apn name
     */
    public String getApnName() {
        return mStrApnName;
    }

    /**
     * 设置apname
     * 
     * @param apnName apn name
     */
    public void setApnName(String apnName) {
        this.mStrApnName = apnName;
    }

    /**
     * 返回apntype
     * 
     * @return apn type
     */
    public String getApnType() {
        return mStrApnType;
    }

    /**
     * 设置apntype
     * 
     * @param apnType apn type
     */
    public void setApnType(String apnType) {
        this.mStrApnType = apnType;
    }

    /**
     * 返回apnip
     * 
     * @return apn ip
     */
    public String getApnIP() {
        return mStrApnIP;
    }

    /**
     * 设置apnip
     * 
     * @param apnip apn ip
     */
    public void setApnIP(String apnip) {
        this.mStrApnIP = apnip;
    }

    /**
     * 返回apnport
     * 
     * @return apn port
     */
    public String getApnPort() {
        return mStrApnPort;
    }

    /**
     * 设置apnport
     * 
     * @param apnport apn port
     */
    public void setApnPort(String apnport) {
        this.mStrApnPort = apnport;
    }
}
