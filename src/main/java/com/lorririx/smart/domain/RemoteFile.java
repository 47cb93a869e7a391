/*
 * Serializable bean for one entry of a friend's shared folder, as onConnectReadDirSuccess delivers
 * it.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a friend's shared folder: its path on the friend's device, its size, and for a
 * folder the entries it holds (one level).
 */
public class RemoteFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isDir;
	private long fileSize;
	/**
	 * Path on the friend's device, not on this one.
	 */
	private String path;
	/**
	 * A folder's entries, one level deep, each its own RemoteFile; null until setFileList is
	 * called.
	 */
	private ArrayList<RemoteFile> fileList;

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ArrayList<RemoteFile> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<RemoteFile> fileList) {
		this.fileList = fileList;
	}
}
