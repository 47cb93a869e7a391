/*
 * Plain serializable record describing a peer device: user id, MAC address, public and private IP,
 * mask, OS name, a type string, a shared path and a device name. Every field is a String that
 * starts as null and is stored and returned unchanged, with no format checks.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * Serializable only, with no Parcelable support, so it crosses Android components through Java
 * serialization.
 */
public class Friend implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds while the field set is
     * compatible; changing it breaks loading older data.
     */
    private static final long serialVersionUID = -3210646413725958390L;

    private String userID;

    private String macAddr;

    private String publicIP;

    private String privateIP;

    private String ipMask;

    private String osName;

    private String stringType;

    private String sharedPath;
    
    private String devName;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public String getPrivateIP() {
        return privateIP;
    }

    public void setPrivateIP(String privateIP) {
        this.privateIP = privateIP;
    }

    public String getIpMask() {
        return ipMask;
    }

    public void setIpMask(String ipMask) {
        this.ipMask = ipMask;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getStringType() {
        return stringType;
    }

    public void setStringType(String stringType) {
        this.stringType = stringType;
    }

    public String getSharedPath() {
        return sharedPath;
    }

    public void setSharedPath(String sharedPath) {
        this.sharedPath = sharedPath;
    }

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}
    
    
}
