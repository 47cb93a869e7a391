package com.lorririx.smart.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable covers every non-transient field, including fileState and the nested play list.
 * Parcelable covers only the fields written in writeToParcel, so the two transports do not carry
 * the same data.
 */
public class FileListItem implements Serializable, Parcelable {
    /**
     * A fixed UID lets data serialized by one build be read by another while the fields stay
     * compatible. Changing the value makes older serialized items fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2164503829571775962L;
    
    private boolean keyDir;
    
    private boolean selected = false;
    
    private String parent;
    private String vtype;
    private String vcode;
    private String acode;
    private String bps;
    private String fps;
    private String resolution;
    private String ptype;
    private String state;
    private String flr;
    private String codeSoft;
    //文件状态
    private FileState fileState=FileState.NORMAL;
    
    private String artist;
    private String album;
    
	private String pyName;
	private String name;
	private String audioTitle;
    protected String suffix;
    private long fileSize;
    private boolean isOnline;
    private String path;
    private String fileType;
    private boolean isAssociate;
    private boolean isAlbum;
    private int mediaCount;
    private String thumbnail;
    private int playTime;
    private long timeStamp;
    private long allPlayTime;
    private long duration;
    private String seqList;
    private boolean cantPlay;
    private String hMp4Url;
    private String type;
    private String num;
    private String newName;
    private String url;
    private String mediaInfo;
    private String cooperateName;//合作商名称
    
    private String albumId;
    private boolean isAlbumListButtonEnabled = false;
    private boolean isUpdateToDb;
    
    private boolean editState;
    private boolean isFinish;
	private boolean isPrivateMode = false;
	/**
	 * Starts as an empty string rather than null. It is parcelled with writeString, so a round
	 * trip keeps empty and null apart.
	 */
	private String kuwoDownInfo = "";//酷我下载信息
	private int kuwoDownState = 0;//酷我下载状态
	private long kuwoRid = 0;
	private int subTitleIndex = 0;
	private String subTitlePath;
	private String songID;
	/**
	 * Holds items of this same type. It is not parcelled, so it is null after a Parcel round trip,
	 * but Java serialization carries it with all its elements.
	 */
	private ArrayList<FileListItem> mPlayList;
	private boolean isSTPPlay;
	
	public boolean isSTPPlay() {
		return isSTPPlay;
	}

	public void setSTPPlay(boolean isSTPPlay) {
		this.isSTPPlay = isSTPPlay;
	}

	
	/**
	 * Used by CREATOR. Field initializers run before readFromParcel, which is why the unparcelled
	 * fileState keeps its NORMAL default.
	 */
	public FileListItem(Parcel in) {
        readFromParcel(in);
    }
	
	public FileListItem() {
    }
	
	/**
	 * @return the albumListButtonEnabled
	 */
	public boolean isAlbumListButtonEnabled() {
		return isAlbumListButtonEnabled;
	}

	/**
	 * @param isAlbumListButtonEnabled the albumListButtonEnabled to set
	 */
	public void setAlbumListButtonEnabled(boolean isAlbumListButtonEnabled) {
		this.isAlbumListButtonEnabled = isAlbumListButtonEnabled;
	}

	public String getPyName() {
		return pyName;
	}

	public void setPyName(String pyName) {
		this.pyName = pyName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isOnline() {
		if ((this.url != null) && (this.url.startsWith("http://"))) {
			return true;
		}
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	/**
	 * Returns the stored path unchanged, the same value getOldPath gives; the context does not
	 * affect the result.
	 */
	public String getPath(Context context) {
		return path;
	}
	
	public String getOldPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isAlbum() {
		return this.isAlbum;
	}

	public void setAlbum(boolean isAlbum) {
		this.isAlbum = isAlbum;
	}

	public int getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(int mediaCount) {
		this.mediaCount = mediaCount;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getSeqList() {
		return seqList;
	}
	public void setSeqList(String seqList) {
		this.seqList = seqList;
	}
	public boolean isCantPlay() {
		return cantPlay;
	}
	
	public void setCantPlay(boolean cantPlay) {
		this.cantPlay = cantPlay;
	}
	public String gethMp4Url() {
		return hMp4Url;
	}
	public void sethMp4Url(String hMp4Url) {
		this.hMp4Url = hMp4Url;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public boolean isEditState() {
		return editState;
	}

	public void setEditState(boolean editState) {
		this.editState = editState;
	}
	public String getVtype() {
		return vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getAcode() {
		return acode;
	}

	public void setAcode(String acode) {
		this.acode = acode;
	}

	public String getBps() {
		return bps;
	}

	public void setBps(String bps) {
		this.bps = bps;
	}

	public String getFps() {
		return fps;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFlr() {
		return flr;
	}

	public void setFlr(String flr) {
		this.flr = flr;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean isKeyDir() {
		return keyDir;
	}

	public void setKeyDir(boolean keyDir) {
		this.keyDir = keyDir;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isAssociate() {
		return isAssociate;
	}

	public void setAssociate(boolean isAssociate) {
		this.isAssociate = isAssociate;
	}

	
	/**
	 * Static accessor for the serialization UID; it returns the same constant for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCodeSoft() {
		return codeSoft;
	}

	public void setCodeSoft(String codeSoft) {
		this.codeSoft = codeSoft;
	}

	public FileState getFileState() {
		return fileState;
	}

	public void setFileState(FileState fileState) {
		this.fileState = fileState;
	}
	
	public long getAllPlayTime() {
		return allPlayTime;
	}
	public void setAllPlayTime(long allPlayTime) {
		this.allPlayTime = allPlayTime;
	}
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isUpdateToDb() {
		return isUpdateToDb;
	}

	public void setUpdateToDb(boolean isUpdateToDb) {
		this.isUpdateToDb = isUpdateToDb;
	}

	/**
	 * Prints only six fields (timeStamp, pyName, name, audioTitle, fileSize, path), so two items
	 * that differ elsewhere can print identically.
	 */
	@Override
	public String toString() {
		return "FileListItem [timeStamp=" + timeStamp + ", pyName=" + pyName
				+ ", name=" + name + ", audioTitle=" + audioTitle
				+ ", fileSize=" + fileSize + ", path=" + path + "]";
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	/**
	 * ==================================私有空间隐私模式==========================================
	 */
	public boolean isPrivateMode() {
		return isPrivateMode;
	}

	public void setPrivateMode(boolean isPrivateMode) {
		this.isPrivateMode = isPrivateMode;
	}

	public String getNewName() {
		return newName;
	}
	public void setNewName(String newName) {
		this.newName = newName;
	}
	public String getMediaInfo() {
		return mediaInfo;
	}
	public void setMediaInfo(String mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}

	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passes the raw artist through getFormatArtist, so a null or unknown artist comes back as the
     * placeholder instead of null. Use getArtist() to get the raw value.
     */
    public String getArtist(Context context) {
      return getFormatArtist(context, artist);
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * 合作商名称
     */
    public String getCooperateName() {
		return cooperateName;
	}

	public void setCooperateName(String cooperateName) {
		this.cooperateName = cooperateName;
	}

	public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public String getAlbum() {
		return album;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	public ArrayList<FileListItem> getPlayList() {
		return mPlayList;
	}

	/**
	 * Stores the caller's list reference without copying, so later changes to that list show
	 * through this item.
	 */
	public void setPlayList(ArrayList<FileListItem> playList) {
		this.mPlayList = playList;
	}

	public String getKuwoDownInfo() {
		return kuwoDownInfo;
	}

	public void setKuwoDownInfo(String kuwoDownInfo) {
		this.kuwoDownInfo = kuwoDownInfo;
	}

	public String getSongId() {
		return songID;
	}

	public void setSongId(String songID) {
		this.songID = songID;
	}	
	public int getKuwoDownState() {
		return kuwoDownState;
	}

	public void setKuwoDownState(int kuwoDownState) {
		this.kuwoDownState = kuwoDownState;
	}
	public long getKuwoRid() {
		return kuwoRid;
	}

	public void setKuwoRid(long kuwoRid) {
		this.kuwoRid = kuwoRid;
	}
	
	/**
	 * 文件状态
	 *
	 */
	public enum FileState{
		/**
		 * Nothing in this class moves an item between these states; only setFileState changes the
		 * value.
		 */
		NORMAL,SELECTED,DOWNLOADING, DOWN,WAITING
	}
	
	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes 30 strings, then 13 booleans as ints, three ints, four longs, and finally the
	 * download info, download state, rid and song id. readFromParcel must read the same types in
	 * the same order. New fields are safest appended at the end on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(parent);
		dest.writeString(vtype);
		dest.writeString(vcode);
		dest.writeString(acode);
		dest.writeString(bps);
		dest.writeString(fps);
		dest.writeString(resolution);
		dest.writeString(ptype);
		dest.writeString(state);
		dest.writeString(flr);
		dest.writeString(codeSoft);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(pyName);
		dest.writeString(name);
		dest.writeString(audioTitle);
		dest.writeString(suffix);
		dest.writeString(path);
		dest.writeString(fileType);
		dest.writeString(thumbnail);
		dest.writeString(albumId);
		dest.writeString(seqList);
		dest.writeString(hMp4Url);
		dest.writeString(type);
		dest.writeString(newName);
		dest.writeString(mediaInfo);
		dest.writeString(cooperateName);
		dest.writeString(num);
		dest.writeString(url);
		dest.writeString(subTitlePath);
		
		// Each boolean is encoded as 1 or 0; the reader turns back only 1 into true.
		dest.writeInt(isOnline?1:0);
		dest.writeInt(keyDir?1:0);
		dest.writeInt(selected?1:0);
		dest.writeInt(isAssociate?1:0);
		dest.writeInt(isSTPPlay?1:0);
		dest.writeInt(editState?1:0);
		// isOnline takes a second int slot here. readFromParcel reads that slot too, so removing
		// this write means removing the matching read at the same position.
		dest.writeInt(isOnline?1:0);
		dest.writeInt(isAlbum?1:0);
		dest.writeInt(cantPlay?1:0);
		dest.writeInt(isAlbumListButtonEnabled?1:0);
		dest.writeInt(isUpdateToDb?1:0);
		dest.writeInt(isFinish?1:0);
		dest.writeInt(isPrivateMode?1:0);
		dest.writeInt(mediaCount);
		dest.writeInt(playTime);
		dest.writeInt(subTitleIndex);
		
		dest.writeLong(timeStamp);
		dest.writeLong(allPlayTime);
		dest.writeLong(duration);
		dest.writeLong(fileSize);
		// This trailing group comes after the longs. Its order is part of the wire layout just
		// like the earlier blocks.
		dest.writeString(kuwoDownInfo);
		dest.writeInt(kuwoDownState);
		dest.writeLong(kuwoRid);
		dest.writeString(songID);
	}
	/**
	 * Mirrors writeToParcel slot for slot. Any mismatch shifts every later read, silently
	 * assigning values to the wrong fields instead of failing.
	 */
	private void readFromParcel(Parcel in) {
			parent = in.readString();
			vtype = in.readString();
			vcode = in.readString();
			acode = in.readString();
			bps = in.readString();
			fps = in.readString();
			resolution = in.readString();
			ptype = in.readString();
			state = in.readString();
			flr = in.readString();
			codeSoft = in.readString();
			artist = in.readString();
			album = in.readString();
			pyName = in.readString();
			name = in.readString();
			audioTitle = in.readString();
			suffix = in.readString();
			path = in.readString();
			fileType = in.readString();
			thumbnail = in.readString();
			albumId = in.readString();
			seqList = in.readString();
			hMp4Url = in.readString();
			type = in.readString();
			newName = in.readString();
			mediaInfo = in.readString();
			cooperateName = in.readString();
			num = in.readString();
			url = in.readString();
			subTitlePath = in.readString();
			
			// Compares with 1, so any value other than 1 becomes false.
			isOnline = in.readInt() == 1;
			keyDir = in.readInt() == 1;
			selected = in.readInt() == 1;
			isAssociate = in.readInt() == 1;
			isSTPPlay = in.readInt() == 1;
			editState = in.readInt() == 1;
			// Reads the second isOnline slot and overwrites the value from the first. Both slots
			// were written from the same field, so the result is unchanged.
			isOnline = in.readInt() == 1;
			isAlbum = in.readInt() == 1;
			cantPlay = in.readInt() == 1;
			isAlbumListButtonEnabled = in.readInt() == 1;
			isUpdateToDb = in.readInt() == 1;
			isFinish = in.readInt() == 1;
			isPrivateMode = in.readInt() == 1;
			mediaCount = in.readInt();
			playTime = in.readInt();
			subTitleIndex = in.readInt();

			timeStamp = in.readLong();
			allPlayTime = in.readLong();
			duration = in.readLong();
			fileSize = in.readLong();
			kuwoDownInfo = in.readString();
			kuwoDownState = in.readInt();
			kuwoRid = in.readLong();
			songID = in.readString();
			
	}
	/**
	 * Android uses this creator to rebuild items from a Parcel, for example when they are passed
	 * in an Intent or Bundle. createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<FileListItem> CREATOR = new Parcelable.Creator<FileListItem>() {
        public FileListItem createFromParcel(Parcel in) {
            return new FileListItem(in);
        }

        // Returns an array of nulls of the requested size for the framework to fill.
        public FileListItem[] newArray(int size) {
            return new FileListItem[size];
        }
    };
    
    /**
     * Returns the input unchanged unless it looks missing, in which case it returns "未知". For
     * example "Unknown Artist" becomes "未知", while "Band A" is returned as is. The context
     * argument does not affect the result.
     */
    public static String getFormatArtist(Context context , String artist) {
        String formatArtist = artist;
        // TextUtils.isEmpty is checked first, so a null artist returns the placeholder before any
        // method is called on it. The "unknown" test lowercases with the default locale, so
        // "UNKNOWN" and "Unknown" both match, and any name merely containing "unknown" is replaced
        // as well.
        if (TextUtils.isEmpty(formatArtist) || formatArtist.equalsIgnoreCase("?") || formatArtist.equalsIgnoreCase("??") || formatArtist.toLowerCase().contains("unknown") || formatArtist.contains("<null>")) {
            formatArtist = "未知";
        }
        return formatArtist;
    }

	public int getSubTitleIndex() {
		return subTitleIndex;
	}

	public void setSubTitleIndex(int subTitleIndex) {
		this.subTitleIndex = subTitleIndex;
	}

	public String getSubTitlePath() {
		return subTitlePath;
	}

	public void setSubTitlePath(String subTitlePath) {
		this.subTitlePath = subTitlePath;
	}

	public String getAudioTitle() {
		return audioTitle;
	}

	public void setAudioTitle(String audioTitle) {
		this.audioTitle = audioTitle;
	}


}
