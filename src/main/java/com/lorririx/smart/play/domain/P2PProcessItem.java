/*
 * Serializable bean of ten numeric fields and a gcid string, with a getter and an unchecked setter
 * for each. It uses the field names gcid and fstbuftm, which P2PExperienceItem also has.
 */
package com.lorririx.smart.play.domain;

import java.io.Serializable;

public class P2PProcessItem implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized copies still load after class changes that keep the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 8559741305220992509L;
	private int startp2p;
	/**
	 * This field and starthttptm are int, while getqstptm and fstbuftm are long, so values stored
	 * in these two must fit in 32 bits.
	 */
	private int startp2ptm;
	private int starthttp;
	private int starthttptm;
	private int getqstp;
	private long getqstptm;
	private int fstbuf;
	private long fstbuftm;
	private String gcid;
	private int playad;
	private int errcode;
	
	public int getStartp2p() {
		return startp2p;
	}
	public void setStartp2p(int startp2p) {
		this.startp2p = startp2p;
	}
	public int getStartp2ptm() {
		return startp2ptm;
	}
	public void setStartp2ptm(int startp2ptm) {
		this.startp2ptm = startp2ptm;
	}
	public int getStarthttp() {
		return starthttp;
	}
	public void setStarthttp(int starthttp) {
		this.starthttp = starthttp;
	}
	public int getStarthttptm() {
		return starthttptm;
	}
	public void setStarthttptm(int starthttptm) {
		this.starthttptm = starthttptm;
	}
	public int getGetqstp() {
		return getqstp;
	}
	public void setGetqstp(int getqstp) {
		this.getqstp = getqstp;
	}
	public long getGetqstptm() {
		return getqstptm;
	}
	public void setGetqstptm(long getqstptm) {
		this.getqstptm = getqstptm;
	}
	public int getFstbuf() {
		return fstbuf;
	}
	public void setFstbuf(int fstbuf) {
		this.fstbuf = fstbuf;
	}
	public long getFstbuftm() {
		return fstbuftm;
	}
	public void setFstbuftm(long fstbuftm) {
		this.fstbuftm = fstbuftm;
	}
	public String getGcid() {
		return gcid;
	}
	public void setGcid(String gcid) {
		this.gcid = gcid;
	}
	public int getPlayad() {
		return playad;
	}
	public void setPlayad(int playad) {
		this.playad = playad;
	}
	public int getErrcode() {
		return errcode;
	}
	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
	
}
