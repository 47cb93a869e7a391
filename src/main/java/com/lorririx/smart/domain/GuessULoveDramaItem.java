/*
 * Carries the display data for one recommended drama entry as plain strings. Every setter stores
 * its argument unchanged, and all values start as null.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * "猜你喜欢"单个条目数据封装类
 *
 */
public class GuessULoveDramaItem implements Cloneable,Serializable{
	/**
	 * With UID 1L, adding or removing fields does not by itself block reading older serialized
	 * copies; missing fields simply come back null.
	 */
	private static final long serialVersionUID = 1L;
	private String mRelatedId;//专辑id
	private String mUr;//单个专辑详情点击跳转需要的id
	private String mTitle;//专辑名称
	private String mCoverUrl;//专辑封面图
	private String mChannelType;//频道名称
	/**
	 * Kept as preformatted display text; nothing here parses the episode counts out of it.
	 */
	private String mStyleName;//专辑总集数和已更新集数展示，如：全18集已更新14集
	private String mScore;//剧集评分
	
	public String getRelatedId() {
		return mRelatedId;
	}
	
	public void setRelatedId(String mRelatedId) {
		this.mRelatedId = mRelatedId;
	}
	
	public String getUr() {
		return mUr;
	}
	
	public void setUr(String mUr) {
		this.mUr = mUr;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	public String getCoverUrl() {
		return mCoverUrl;
	}
	
	public void setCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}
	
	public String getChannelType() {
		return mChannelType;
	}
	
	/**
	 * The parameter is named mType but sets mChannelType, the same field getChannelType returns.
	 */
	public void setChannelType(String mType) {
		this.mChannelType = mType;
	}
	
	public String getStyleName() {
		return mStyleName;
	}
	
	public void setStyleName(String mStyleName) {
		this.mStyleName = mStyleName;
	}
	
	public String getScore() {
		return mScore;
	}
	
	public void setScore(String mScore) {
		this.mScore = mScore;
	}
}
