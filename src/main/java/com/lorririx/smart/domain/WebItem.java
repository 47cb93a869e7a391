/*
 * Holds the state of one video episode: its identity (album id, site, episode number), per-quality
 * stream URLs with sizes for mp4, flv, m3u8 and 3gp, playback progress, download, sync and
 * search-count fields. Most members are plain field accessors. The few with behaviour are site
 * lower-casing, lazy defaults for the user agent and the from value, and source switching. For
 * switching, siteWebItems holds other sites' copies of the same episode, getSiteWebItem picks one
 * by name or by P2P class and played flag, and copyFromSiteWebItems moves that choice's stream
 * fields onto this item. clone and Serializable let an item be duplicated and stored.
 */
package com.lorririx.smart.domain;

import android.text.TextUtils;

import com.lorririx.smart.common.utils.P2pUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implementing Cloneable is what lets clone call Object.clone without it throwing. Being
 * Serializable means every object held in the reference fields must itself be serializable when an
 * item is written.
 */
public class WebItem implements  Cloneable,Serializable {
   
    public boolean isUlike() {
        return ulike;
    }

    public void setUlike(boolean ulike) {
        this.ulike = ulike;
    }

    /**
     * Fixed explicitly, so Java serialization checks this number rather than one computed from the
     * class shape. Adding fields keeps older serialized items loadable, with the new fields at
     * their defaults.
     */
    private static final long serialVersionUID = 1L;
	private String albumId;
	private String albumTitle;
	/**
	 * Stored lower-cased by setSite, and getSiteWebItem compares against it with case-sensitive
	 * equals.
	 */
	private String site;
    
	private int videoId; // 本地视频ID
	/**
	 * Together with albumId this is the episode identity that isSameVideo compares.
	 */
	private long seq;// /服务器上的id
	private boolean ulike;
	// 每个视频 播放的位置
	private int currentPosition;
	private String pageUrl;

	// bsh文件路径，用于在线视频加载
	private String bshPath;

	private String imageUrl;

	//mp4地址
    private String hMp4Url;
    private String lMp4Url;
    private String mMp4Url;
    private String defaultMp4Url;

	// flv地址
    private String hFlvUrl;
    private String lFlvUrl;
    private String mFlvUrl;
    private String defaultFlvUrl;

	// hD的m3u8地址
	private String hM3u8Url;
	// 标清m3u8地址
	private String lM3u8Url;
	// 其他m3u8地址
	private String mM3u8Url;
	// 默认的m3u8
	private String defaultM3u8Url;


	/**
	 * Each size sits beside the URL of the same format and letter (h, m, l, and d for default),
	 * and copyFromSiteWebItems always copies a size together with its URL.
	 */
	private long flv_h_size;
	private long flv_m_size;
	private long flv_l_size;
	private long flv_d_size;

	private long mp4_h_size;
	private long mp4_m_size;
	private long mp4_l_size;
	private long mp4_d_size;

	
	private long m3u8_h_size;
	private long m3u8_m_size;
	private long m3u8_l_size;
	private long m3u8_d_size;

	/**
	 * Paired with threeGpUri; copyFromSiteWebItems copies both.
	 */
	private long g3_size;

	private String mediaType;

	private long duration;
	
	private String parent;
	private String pyName;
	private int threeD;//是否是3D视频片源
	private String fileType;

	private int ptype;

    /**
     * clone gives the copy its own list of the same strings, whereas copyFromSiteWebItems shares
     * the source's list instance.
     */
    private ArrayList<String> p2pUrls;
    
    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public ArrayList<String> getP2pUrls()
    {
        return p2pUrls;
    }

    public void setP2pUrls(ArrayList<String> p2pUrls)
    {
        this.p2pUrls = p2pUrls;
    }
	public void setThreeD(int is3D) {
		this.threeD = is3D;
	}
    
	public int getThreeD() {
		return threeD;
	}
    
	private String threeGpUri;

	private int defination;

	private long totlength;

	private long timestamp;

	// 标识本地视频的播放条目
	private boolean isItemPlayed;
	
	private boolean isOnline;
	
	//当前选择的是哪个分片
	private int curSection;
	/**
	 * Starts null; once setSubItemMap has run it is never null, because that setter swaps a null
	 * argument for an empty map.
	 */
	private HashMap<Integer,SubItem> subItemMap ;
	private boolean isCurrentDownloading;
	
	private long loadingTime;
	private String aveSpeed;
	
	private long curLength;
	private String mUri;
	private String mFakeUri;
	private int mUriType;  
	private boolean mIsPlaying;
	private boolean mIsNextUri;// 标识是否为下一集视频条目的地址

	private String frameUrl;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	private boolean isSelected;
	//本地记录
	private long playTime;
	private boolean finish;//标识视频是否已经播放完了
	private boolean isSysDecodeing; //标识系统播放器是否在播放中，页面需要用到
	
	private boolean isDownload;//是否下载
	private String rating;//评论
	private int isSyncSuccessful = 1;//是否同步成功，默认为1成功
	
	private boolean isDownloadCrack;//下载结束后完成视频破解标识
	private long crackTime;
	
	private long totalSeq;//总集数
	private long lastestSeq;//最新集数
	private boolean isUpdate;//是否更新
	private String channelType;//频道分类
	private int fileSize;
	
	private int videoHeight;
	
	public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
    
    public int getStime() {
        return stime;
    }

    public void setStime(int stime) {
        this.stime = stime;
    }

    private int stime;
    
    //小编点评
    private String tvSeries;
	private boolean isHasData = true;//数据是否是正常数据
		
	//检索信息
	private int moveCount;//运动
	private int albumCount;//剧集
	private int animationCount;//动漫
	private int varietyCount;//综艺
	private int sportCount;//体育
	private int classCount;//课程
	
	/**
	 * Read through getUainfo, which stores a fixed user-agent string here when the field is null
	 * or empty.
	 */
	private String uainfo;
	/**
	 * Read through getFrom, which stores "other" here when the field is null or empty.
	 */
	private String from;
	
	//换源相关的信息
	private ArrayList<WebItem> siteWebItems;
	/**
	 * siteWebItems, above, holds one WebItem per alternative site for the same episode.
	 * getSiteWebItem chooses among them, and this item itself may be one of the entries.
	 */
	private ArrayList<String>  siteArrayList;
    private ArrayList<DramaItem> dramaItemArrayList;
	
	//收藏界面不可保存的视频的连续剧
	private ArrayList<Long> unsaveableSeq;
	
	private ArrayList<DramaBrowserItem> sites_mode;
	private AdInfo adInfo;

	private String coverUrl;

    /**
     * Both start at 0 and are carried over by copyFromSiteWebItems along with the m3u8 URLs.
     */
    private int m3u8Mode = 0;
    private int m3u8Time = 0;

	private int playStyle = 1;//播放模式
	
    //评论id
    private String topicId;
    
    public ArrayList<DramaItem> getDramaItemArrayList() {
        return dramaItemArrayList;
    }

    public void setDramaItemArrayList(ArrayList<DramaItem> dramaItemArrayList) {
        this.dramaItemArrayList = dramaItemArrayList;
    }

    public ArrayList<String> getSiteArrayList() {
		return siteArrayList;
	}

	public void setSiteArrayList(ArrayList<String> siteArrayList) {
		this.siteArrayList = siteArrayList;
	}

	public ArrayList<DramaBrowserItem> getSites_mode() {
		return sites_mode;
	}

	public void setSites_mode(ArrayList<DramaBrowserItem> sites_mode) {
		this.sites_mode = sites_mode;
	}

	public ArrayList<Long> getUnsaveableSeq() {
		return unsaveableSeq;
	}


	public void setUnsaveableSeq(ArrayList<Long> unsaveableSeq) {
		this.unsaveableSeq = unsaveableSeq;
	}


    private String userOs;
    public String getUserOs() {
        return userOs;
    }

    public void setUserOs(String userOs) {
        this.userOs = userOs;
    }


	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public int getPlayStyle() {
		return playStyle;
	}

	public void setPlayStyle(int playStyle) {
		this.playStyle = playStyle;
	}
    
    /**
     * Both flags start at 0, are printed by toString and are copied by copyFromSiteWebItems.
     */
    private int danmaku = 0;//弹幕
    private int barrage = 0;//弹幕开关
    
    public int getDanmaku() {
        return danmaku;
    }

    public void setDanmaku(int danmaku) {
        this.danmaku = danmaku;
    }

    public int getBarrage() {
        return barrage;
    }

    public void setBarrage(int barrage) {
        this.barrage = barrage;
    }
	
	public WebItem(){
	}
	
	/**
	 * Goes through the setters, so site is lower-cased; a null site leaves the field null. The int
	 * seq widens into the long field.
	 */
	public WebItem(String albumId, String albumTitle, String site, int seq) {
        setAlbumId(albumId);
        setAlbumTitle(albumTitle);
        setSite(site);
        setSeq(seq);
	}
	
	public String getFrameUrl() {
		return frameUrl;
	}
	public void setFrameUrl(String frameUrl) {
		this.frameUrl = frameUrl;
	}

	public boolean isHasData() {
		return isHasData;
	}

	public void setHasData(boolean isHasData) {
		this.isHasData = isHasData;
	}

	public boolean isCurrentDownloading() {
		return isCurrentDownloading;
	}
	public void setCurrentDownloading(boolean isCurrentDownloading) {
		this.isCurrentDownloading = isCurrentDownloading;
	}
	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public long getLastestSeq() {
		return lastestSeq;
	}
	public void setLastestSeq(long lastestSeq) {
		this.lastestSeq = lastestSeq;
	}
	public boolean isFinish() {
		return finish;
	}
	public void setFinish(boolean finish) {
		this.finish = finish;
	}
	
	public boolean isOnline() {
		return isOnline;
	}
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public long getTotalSeq() {
		return totalSeq;
	}
	public void setTotalSeq(long totalSeq) {
		this.totalSeq = totalSeq;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public String getChannelType() {
		return channelType;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public String getTvSeries() {
		return tvSeries;
	}
	public void setTvSeries(String tvSeries) {
		this.tvSeries = tvSeries;
	}
	
	public boolean isSysDecodeing() {
		return isSysDecodeing;
	}
	public void setSysDecodeing(boolean isSysDecodeing) {
		this.isSysDecodeing = isSysDecodeing;
	}
	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	
	public long getCurLength() {
		return curLength;
	}
	public void setCurLength(long curLength) {
		this.curLength = curLength;
	}
	public long getTotlength() {
		return totlength;
	}
	public void setTotlength(long totlength) {
		this.totlength = totlength;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public long getLoadingTime() {
		return loadingTime;
	}
	public void setLoadingTime(long loadingTime) {
		this.loadingTime = loadingTime;
	}
	
	public String getAveSpeed() {
		return aveSpeed;
	}
	public void setAveSpeed(String aveSpeed) {
		this.aveSpeed = aveSpeed;
	}
	
	public String getmFakeUri() {
		return mFakeUri;
	}
	public void setmFakeUri(String mFakeUri) {
		this.mFakeUri = mFakeUri;
	}
	public String getmUri() {
		return mUri;
	}
	public void setmUri(String mUri) {
		this.mUri = mUri;
	}
	
	public boolean ismIsPlaying() {
		return mIsPlaying;
	}
	public void setmIsPlaying(boolean mIsPlaying) {
		this.mIsPlaying = mIsPlaying;
	}
	public int getmUriType() {
		return mUriType;
	}
	public void setmUriType(int mUriType) {
		this.mUriType = mUriType;
	}
	public boolean ismIsNextUri() {
		return mIsNextUri;
	}
	public void setmIsNextUri(boolean mIsNextUri) {
		this.mIsNextUri = mIsNextUri;
	}


	public int getMoveCount() {
		return moveCount;
	}
	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}
	public int getAlbumCount() {
		return albumCount;
	}
	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}
	public int getAnimationCount() {
		return animationCount;
	}
	public void setAnimationCount(int animationCount) {
		this.animationCount = animationCount;
	}
	public int getVarietyCount() {
		return varietyCount;
	}
	public void setVarietyCount(int varietyCount) {
		this.varietyCount = varietyCount;
	}
	public int getSportCount() {
		return sportCount;
	}
	public void setSportCount(int sportCount) {
		this.sportCount = sportCount;
	}
	public int getClassCount() {
		return classCount;
	}
	public void setClassCount(int classCount) {
		this.classCount = classCount;
	}
	public long getCrackTime() {
		return crackTime;
	}
	public void setCrackTime(long crackTime) {
		this.crackTime = crackTime;
	}
	
	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public HashMap<Integer,SubItem> getSubItemMap() {
		return subItemMap;
	}

	/**
	 * A non-null map is stored as the same instance, not copied, so changes made through either
	 * reference are seen by both.
	 */
	public void setSubItemMap(HashMap<Integer,SubItem> subItemMap) {
		if(subItemMap==null){
			subItemMap = new HashMap<Integer,SubItem>();
		}
		this.subItemMap = subItemMap;
	}

	public String getBshPath() {
		return bshPath;
	}

	public void setBshPath(String bshPath) {
		this.bshPath = bshPath;
	}

	public String getThreeGpUri() {
		return threeGpUri;
	}

	public void setThreeGpUri(String threeGpUri) {
		this.threeGpUri = threeGpUri;
	}

	public int getDefination() {
		return defination;
	}

	public void setDefination(int defination) {
		this.defination = defination;
	}

	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public int getVideoId() {
		return videoId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public int getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	public String getAlbumTitle() {
		return albumTitle;
	}
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getSite() {
		return site;
	}

	/**
	 * Lower-cases with a fixed locale so the result does not depend on the device locale; for
	 * example "SiteA" becomes "sitea". A null argument is ignored and leaves the previous site in
	 * place, which also holds when copyFromSiteWebItems passes a null site.
	 */
	public void setSite(String site) {
		if (site != null){
            this.site = site.toLowerCase(Locale.CHINA);
		}
	}

	public String gethMp4Url() {
		return hMp4Url;
	}

	public void sethMp4Url(String hMp4Url) {
		this.hMp4Url = hMp4Url;
	}

	public String getlMp4Url() {
		return lMp4Url;
	}

	public void setlMp4Url(String lMp4Url) {
		this.lMp4Url = lMp4Url;
	}

	public String getmMp4Url() {
		return mMp4Url;
	}

	public void setmMp4Url(String mMp4Url) {
		this.mMp4Url = mMp4Url;
	}

	public String getDefaultMp4Url() {
		return defaultMp4Url;
	}

	public void setDefaultMp4Url(String defaultMp4Url) {
		this.defaultMp4Url = defaultMp4Url;
	}

	public String gethFlvUrl() {
		return hFlvUrl;
	}

	public void sethFlvUrl(String hFlvUrl) {
		this.hFlvUrl = hFlvUrl;
	}

	public String getlFlvUrl() {
		return lFlvUrl;
	}

	public void setlFlvUrl(String lFlvUrl) {
		this.lFlvUrl = lFlvUrl;
	}

	public String getmFlvUrl() {
		return mFlvUrl;
	}

	public void setmFlvUrl(String mFlvUrl) {
		this.mFlvUrl = mFlvUrl;
	}

	public String getDefaultFlvUrl() {
		return defaultFlvUrl;
	}

	public void setDefaultFlvUrl(String defaultFlvUrl) {
		this.defaultFlvUrl = defaultFlvUrl;
	}

	public String gethM3u8Url() {
		return hM3u8Url;
	}

	public void sethM3u8Url(String hM3u8Url) {
		this.hM3u8Url = hM3u8Url;
	}

	public String getlM3u8Url() {
		return lM3u8Url;
	}

	public void setlM3u8Url(String lM3u8Url) {
		this.lM3u8Url = lM3u8Url;
	}

	public String getmM3u8Url() {
		return mM3u8Url;
	}

	public void setmM3u8Url(String mM3u8Url) {
		this.mM3u8Url = mM3u8Url;
	}

	public boolean isDownloadCrack() {
		return isDownloadCrack;
	}

	public void setDownloadCrack(boolean isDownloadCrack) {
		this.isDownloadCrack = isDownloadCrack;
	}

	public long getFlv_h_size() {
		return flv_h_size;
	}

	public void setFlv_h_size(long flv_h_size) {
		this.flv_h_size = flv_h_size;
	}

	public long getFlv_m_size() {
		return flv_m_size;
	}

	public void setFlv_m_size(long flv_m_size) {
		this.flv_m_size = flv_m_size;
	}

	public long getFlv_l_size() {
		return flv_l_size;
	}

	public void setFlv_l_size(long flv_l_size) {
		this.flv_l_size = flv_l_size;
	}

	public long getFlv_d_size() {
		return flv_d_size;
	}

	public void setFlv_d_size(long flv_d_size) {
		this.flv_d_size = flv_d_size;
	}

	public long getMp4_h_size() {
		return mp4_h_size;
	}

	public void setMp4_h_size(long mp4_h_size) {
		this.mp4_h_size = mp4_h_size;
	}

	public long getMp4_m_size() {
		return mp4_m_size;
	}

	public void setMp4_m_size(long mp4_m_size) {
		this.mp4_m_size = mp4_m_size;
	}

	public long getMp4_l_size() {
		return mp4_l_size;
	}

	public void setMp4_l_size(long mp4_l_size) {
		this.mp4_l_size = mp4_l_size;
	}

	public long getMp4_d_size() {
		return mp4_d_size;
	}

	public void setMp4_d_size(long mp4_d_size) {
		this.mp4_d_size = mp4_d_size;
	}

	public long getG3_size() {
		return g3_size;
	}

	public void setG3_size(long g3_size) {
		this.g3_size = g3_size;
	}

	public long getM3u8_h_size() {
		return m3u8_h_size;
	}

	public void setM3u8_h_size(long m3u8_h_size) {
		this.m3u8_h_size = m3u8_h_size;
	}

	public long getM3u8_m_size() {
		return m3u8_m_size;
	}

	public void setM3u8_m_size(long m3u8_m_size) {
		this.m3u8_m_size = m3u8_m_size;
	}

	public long getM3u8_l_size() {
		return m3u8_l_size;
	}

	public void setM3u8_l_size(long m3u8_l_size) {
		this.m3u8_l_size = m3u8_l_size;
	}

	public long getM3u8_d_size() {
		return m3u8_d_size;
	}

	public void setM3u8_d_size(long m3u8_d_size) {
		this.m3u8_d_size = m3u8_d_size;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getCurSection() {
		return curSection;
	}

	public void setCurSection(int curSection) {
		this.curSection = curSection;
	}
	
	/**
	 * Prints identity, episode counts and the finish flag plus the two danmaku flags. Stream URLs,
	 * sizes and positions are left out, so two sources of one episode can print alike.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WebItem [albumId=");
		builder.append(albumId);
		builder.append(", albumTitle=");
		builder.append(albumTitle);
		builder.append(", site=");
		builder.append(site);
		
		builder.append(", seq=");
		builder.append(seq);
		builder.append(", channelType=");
		builder.append(channelType);
		builder.append(", lastestSeq=");
		builder.append(lastestSeq);
		builder.append(", totalSeq=");
		builder.append(totalSeq);
		builder.append(" isFinish=");
		builder.append(finish);

		builder.append(", danmaku=");
        builder.append(danmaku);
        
        builder.append(", barrage=");
        builder.append(barrage);
		builder.append("]");
		return builder.toString();
	}
	
	
	
	/**
	 * Writes the default into the field, so after the first call the item keeps a non-empty user
	 * agent that clone, serialization and copyFromSiteWebItems carry on. TextUtils.isEmpty treats
	 * both null and "" as missing.
	 */
	public String getUainfo() {
		if(TextUtils.isEmpty(uainfo))
			uainfo = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
		return uainfo;
	}

	public void setUainfo(String uainfo) {
		this.uainfo = uainfo;
	}

	/**
	 * Same lazy default as getUainfo: null or "" becomes "other", which is stored in the field
	 * before it is returned.
	 */
	public String getFrom() {
		if(TextUtils.isEmpty(from))
			from = "other";
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	

	public long getPlayTime() {
		return playTime;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	/**
	 * 设置本地视频的二次观看的标识
	 * @param isItemPlayed
	 */
	public void setIsItemPlayed(boolean isItemPlayed) {
		// getSwitchSiteWebItem skips alternatives with this flag set, so marking a tried source
		// here keeps it from being picked again by a fallback switch.
		this.isItemPlayed = isItemPlayed;
	}
	/**
	 * 获取本地视频的二次观看的标识
	 */
	public boolean IsItemPlayed() {
		return isItemPlayed;
	}

	public void setSiteWebItems(ArrayList<WebItem> items){
		this.siteWebItems = items;
	}
	
	public ArrayList<WebItem> getSiteWebItems(){
		return siteWebItems;
	}


	
	/**
	 * Passes the lower-cased site to P2pUtils. getSiteWebItem uses the result to try alternatives
	 * of the same P2P class first.
	 */
	public boolean isP2PSite() {
	    return P2pUtils.isP2PSite(getSite());
	}
	
	//若没有找到就返回null
    private WebItem getSwitchSiteWebItem(boolean isP2PSite){
        // Only reached from getSiteWebItem after its null check on siteWebItems, so the list is
        // non-null here. Returns the first entry in list order that has the requested P2P class,
        // is not marked played and is not this same object. For example, with [this, A(p2p,
        // played), B(p2p), C(non-p2p)] and true, B is returned; with false, C is returned.
        for (WebItem tmp : siteWebItems) {
            if (tmp.isP2PSite() != isP2PSite || tmp.IsItemPlayed()
                    || tmp == this) {
                continue;
            }
            
            return tmp;
        }
        return null;
    }
	/**
	 * Returns null when no alternatives list is set. With a null or empty site it picks a fallback
	 * source. With a named site it returns the first entry whose stored site equals it exactly.
	 * Stored sites are lower-cased, so "SiteA" finds nothing while "sitea" matches, and the match
	 * may be this item itself.
	 */
	public WebItem getSiteWebItem(String site) {
		WebItem tmpItem = null;
		String curSite;
		if(siteWebItems == null){
			return null;
		}
		if (TextUtils.isEmpty(site)) {
		    // Same-class alternatives are tried first, so a non-P2P item moves to another non-P2P
		    // source before any P2P one. Null comes back only when neither pass finds an unplayed
		    // entry other than this.
		    boolean isP2PSite = isP2PSite();
		    tmpItem = getSwitchSiteWebItem(isP2PSite);
		    if(tmpItem == null){
		        tmpItem = getSwitchSiteWebItem(!isP2PSite);
		    }
		} else {
			for (WebItem tmp : siteWebItems) {
				curSite = tmp.getSite();
				// site is known non-empty here, so calling equals on it works even for entries
				// whose site is null; those entries simply don't match.
				if (site.equals(curSite)) {
			        tmpItem = tmp;
			        break;
				}
			}
		}
		return tmpItem;
	}
        public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

	public String getDefaultM3u8Url() {
		return defaultM3u8Url;
	}

	public void setDefaultM3u8Url(String defaultM3u8Url) {
		this.defaultM3u8Url = defaultM3u8Url;
	}

	/**
	 * Starts from Object.clone's field-by-field copy, then gives the copy its own instance of each
	 * non-null list and map. Adding or removing entries on one item therefore doesn't change the
	 * other. The elements themselves, such as the alternative WebItems, SubItems and DramaItems,
	 * stay shared, as does adInfo.
	 */
	@Override
	public WebItem clone() {
		WebItem o = null;  
		try {  
			o = (WebItem) super.clone();  
			if(siteWebItems!=null){
				// Built with addAll rather than clone, with the same effect: a new list holding
				// the same WebItem objects.
				o.siteWebItems = new ArrayList<>();
				o.siteWebItems.addAll(siteWebItems);
			}
			if(unsaveableSeq!=null){
				o.unsaveableSeq = (ArrayList<Long>) unsaveableSeq.clone();
			}
			if(sites_mode!=null){
				o.sites_mode = (ArrayList<DramaBrowserItem>) sites_mode.clone();
			}
			if(siteArrayList!=null){
				o.siteArrayList = (ArrayList<String>) siteArrayList.clone();
			}
			if(dramaItemArrayList!=null){
				o.dramaItemArrayList = (ArrayList<DramaItem>) dramaItemArrayList.clone();
			}
			if(subItemMap!=null){
				o.subItemMap = (HashMap<Integer,SubItem>) subItemMap.clone();
			}
			if(p2pUrls!=null){
			    o.p2pUrls = (ArrayList<String>) p2pUrls.clone();
			}
		} catch (CloneNotSupportedException e) {  
			// Object.clone throws this only for classes that don't implement Cloneable. This class
			// does, so the method returns a copy rather than null.
			e.printStackTrace();  
		}  
		return o;  
	}

	public int getM3u8Mode() {
		return m3u8Mode;
	}

	public void setM3u8Mode(int m3u8Mode) {
		this.m3u8Mode = m3u8Mode;
	}

	public int getM3u8Time() {
		return m3u8Time;
	}

	public void setM3u8Time(int m3u8Time) {
		this.m3u8Time = m3u8Time;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	/**
	 * Returns 0 when no AdInfo is set, otherwise the count AdInfo reports.
	 */
	public int getAdCount() {
		if (adInfo == null)
			return 0;

		return adInfo.getAdCount();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    private String userId;

	/**
	 * Returns the raw int, which defaults to 1, rather than a boolean.
	 */
	public int isSyncSuccessful() {
		return isSyncSuccessful;
	}
	public void setSyncSuccessful(int isSyncSuccessful) {
		this.isSyncSuccessful = isSyncSuccessful;
	}

    /**
     * Two items count as the same episode when albumId and seq match, regardless of site, so
     * copies of one episode from different sources compare equal. A null argument gives false.
     * This item's albumId has to be set, because equals is called on it.
     */
    public boolean isSameVideo(WebItem cmp)
    {
        if (cmp == null)
        {
            return false;
        }

        return albumId.equals(cmp.getAlbumId()) && seq == cmp.getSeq();
    }

    /**
     * Adopts another source's copy of the episode: identity, page and script paths, image, user
     * agent, duration, each stream URL with its size, sub-items, m3u8 settings and danmaku flags.
     * This item keeps its own title, position, play time, download flags and played flag. List and
     * map fields are taken as the same instances, so later changes to them show on both items.
     */
    public void copyFromSiteWebItems(WebItem siteWebItem)
    {
        // Sharing the alternatives list lets this item switch again through getSiteWebItem after
        // adopting a source.
        setSiteWebItems(siteWebItem.getSiteWebItems());
        setVideoId(siteWebItem.getVideoId());
        setAlbumId(siteWebItem.getAlbumId());
        setSeq(siteWebItem.getSeq());
        // setSite ignores null, so a source without a site leaves this item's previous site in
        // place.
        setSite(siteWebItem.getSite());
        setPageUrl(siteWebItem.getPageUrl());
        setBshPath(siteWebItem.getBshPath());
        setImageUrl(siteWebItem.getImageUrl());
        // getUainfo fills in its default first, so this item ends up with a non-empty user agent
        // and the source's field is set too.
        setUainfo(siteWebItem.getUainfo());
        setDuration(siteWebItem.getDuration());

        sethMp4Url(siteWebItem.gethMp4Url());
        setMp4_h_size(siteWebItem.getMp4_h_size());
        setmMp4Url(siteWebItem.getmMp4Url());
        setMp4_m_size(siteWebItem.getMp4_m_size());
        setlMp4Url(siteWebItem.getlMp4Url());
        setMp4_l_size(siteWebItem.getMp4_l_size());
        setDefaultMp4Url(siteWebItem.getDefaultMp4Url());
        setMp4_d_size(siteWebItem.getMp4_d_size());
        setThreeGpUri(siteWebItem.getThreeGpUri());
        setG3_size(siteWebItem.getG3_size());
        setP2pUrls(siteWebItem.getP2pUrls());

        sethFlvUrl(siteWebItem.gethFlvUrl());
        setFlv_h_size(siteWebItem.getFlv_h_size());
        setmFlvUrl(siteWebItem.getmFlvUrl());
        setFlv_m_size(siteWebItem.getFlv_m_size());
        setlFlvUrl(siteWebItem.getlFlvUrl());
        setFlv_l_size(siteWebItem.getFlv_l_size());
        setDefaultFlvUrl(siteWebItem.getDefaultFlvUrl());
        setFlv_d_size(siteWebItem.getFlv_d_size());
        // setSubItemMap turns a null source map into an empty one, so after the copy this item's
        // map is non-null.
        setSubItemMap(siteWebItem.getSubItemMap());

        sethM3u8Url(siteWebItem.gethM3u8Url());
        setM3u8_h_size(siteWebItem.getM3u8_h_size());
        setmM3u8Url(siteWebItem.getmM3u8Url());
        setM3u8_m_size(siteWebItem.getM3u8_m_size());
        setlM3u8Url(siteWebItem.getlM3u8Url());
        setM3u8_l_size(siteWebItem.getM3u8_l_size());
        setDefaultM3u8Url(siteWebItem.getDefaultM3u8Url());
        setM3u8_d_size(siteWebItem.getM3u8_d_size());

        setM3u8Mode(siteWebItem.getM3u8Mode());
        setM3u8Time(siteWebItem.getM3u8Time());

        setDanmaku(siteWebItem.getDanmaku());
        setBarrage(siteWebItem.getBarrage());
    }
}
