/*
 * Holds the state of a P2P playback task: a stream URL, a task path, two size figures and a cache
 * type number. It also exposes two string constants shared by callers. Every field is a plain
 * getter and setter with no checks, and toString prints all five fields for logging.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

public class P2pInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /*
     * qstp默认播放
     */
    public static final String P2P_PLAY_SERVER_PATH = "qstp://";
    public static final String P2P_VIDEO_PATH = "/sdcard";
    /*
     * qstp地址
     */
    private String qstpUrl = "";
    /**
     * Both string fields start as empty strings rather than null, so callers can call String
     * methods on them before any setter runs.
     */
    private String p2pTaskPath = "";
    /**
     * 获取可用磁盘大小
     */
    private double availableSize = 0;
    /**
     * 获取未使用的内存P2P大小
     */
    private double memUnusedSize = 0;
    /**
     * Defaults to 1; the setter stores any int without range checks.
     */
    private int usr_cache_type = 1;

    public String getQstpUrl() {
        return qstpUrl;
    }

    public void setQstpUrl(String qstpUrl) {
        this.qstpUrl = qstpUrl;
    }

    public String getP2pTaskPath() {
        return p2pTaskPath;
    }

    public void setP2pTaskPath(String p2pTaskPath) {
        this.p2pTaskPath = p2pTaskPath;
    }

    public double getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(double availableSize) {
        this.availableSize = availableSize;
    }

    public double getMemUnusedSize() {
        return memUnusedSize;
    }

    public void setMemUnusedSize(double memUnusedSize) {
        this.memUnusedSize = memUnusedSize;
    }

    public int getUsr_cache_type() {
        return usr_cache_type;
    }

    public void setUsr_cache_type(int usr_cache_type) {
        this.usr_cache_type = usr_cache_type;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Reports every instance field, unlike the shorter toString in FileListItem, so it can stand
     * in for a full state dump.
     */
    @Override
    public String toString() {
        return "P2pInfo [qstpUrl=" + qstpUrl + ", p2pTaskPath=" + p2pTaskPath + ", availableSize=" + availableSize
                + ", memUnusedSize=" + memUnusedSize + ", usr_cache_type=" + usr_cache_type + "]";
    }

    
}
