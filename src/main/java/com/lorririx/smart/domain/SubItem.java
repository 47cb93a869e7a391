/*
 * Serializable segment record: BshUtils.fillSubItems sets the URI and duration, and path stays
 * null until something records a local file.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * One segment of a WebItem: its online address, its local file once downloaded, and its
 * duration in seconds.
 */
public class SubItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subUri;
	private String path;
	/**
	 * Seconds; 0 when the segment had no leading duration.
	 */
	private double subDuration;

	public String getSubUri() {
		return subUri;
	}

	public void setSubUri(String subUri) {
		this.subUri = subUri;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public double getSubDuration() {
		return subDuration;
	}

	public void setSubDuration(double subDuration) {
		this.subDuration = subDuration;
	}
}
