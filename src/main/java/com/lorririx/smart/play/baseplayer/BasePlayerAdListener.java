/*
 * Callbacks a player uses to report ad playback: preparation, completion, errors and info, plus ad
 * download completion and failure to write a temporary file.
 */
package com.lorririx.smart.play.baseplayer;

public interface BasePlayerAdListener {
	/**
	 * 广告准备完成
	 */
	public void onAdPrepared(BasePlayer player);
	
	/**
	 * 广告播放完毕
	 */
    public void onAdCompletion(BasePlayer player);
    
    /**
     * 广告播放出错
     */
    public void onAdError(BasePlayer player, int what);
    
    
    /**
     * 返回播放器的当前播放信息
     */
    public void onAdInfo(BasePlayer player, int what, Object extra);
    
    //ad下载完成
    public void onAdDownloadComplete(BasePlayer player);
    
    //广告写临时文件失败
    public void onAdSaveFail(BasePlayer player, int what);
    
}
