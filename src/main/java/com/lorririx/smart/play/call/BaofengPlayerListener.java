/*
 * Callbacks that work in two directions: the first group reports playback events such as prepare,
 * completion, errors, info and seeks, and the second lets the player ask for decisions or data,
 * such as a switch, a completed URL or permission to start.
 */
package com.lorririx.smart.play.call;

public interface BaofengPlayerListener {
	// 播放器信息的回调，基本上就是用于处理 Listener，通知用户动作
	public void onPrepared(IBaofengPlayer bfPlayer);

	public void onCompletion(IBaofengPlayer bfPlayer);

	public void onError(IBaofengPlayer bfPlayer, int sysErrorCode);

	public void onInfo(IBaofengPlayer bfPlayer, int infoId, Object obj);
	
	public void onSeekToComplete(IBaofengPlayer bfPlayer);

	// 播放器获取外部信息的回调
	public boolean onSwitchPlayer(IBaofengPlayer bfPlayer, Object obj,
			int switchType);

	public String getCompleteUrl(String url);
	
	public boolean isCodecLibraryInstalled();
	
	public boolean canStart();

	public void onRawVideoDataUpdate();

	public String getSite();
	
	public void onPlayerStop();
	
	public void onP2pLocalToOnline();
	
	public void onVideoInfo(int width, int height, int den, int num, int videodurationMsec, int fps, int rotation);

}
