/*
 * Online multi-segment player that always runs on base player type 1, only logging an error when
 * another type is requested. On a player switch it replays the current web item from
 * getSwitchPosition and shows a success or failure toast.
 */
package com.lorririx.smart.play.stormplayer;

import android.content.Context;
import android.widget.Toast;

import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.play.view.StormSurface;

public class OnlineMultiSegBfPlayer extends MutilSegBfPlayer {

	public OnlineMultiSegBfPlayer(Context context, StormSurface surface,
			int playerType) {
		super(context, surface, OnlineMultiSegBfPlayer.getValidBasePlayerType(playerType));
		TAG = "OnlineMultiSegBfPlayer";
	}

	// 仅支持系统播放器
	private static int getValidBasePlayerType(int bastPlayerType) {
		if (bastPlayerType != 1) {
			LogHelper.e("OnlineMultiSegBfPlayer", "OnlineMultiSegBfPlayer only support System Player");
		}
		return 1;
	}

	@Override
	protected boolean _play(Object videoItem, int playTime) {
		return super._play(videoItem, playTime);
	}

	@Override
	protected boolean _switchBasePlayer(int newBasePlayerType) {
		int oldPlayerType = getBasePlayer().getBasePlayerType();
		// Replays the current web item from getSwitchPosition; newBasePlayerType is not used.
		if (onSwitchPlayer(getWebItem(), getSwitchPosition())) {
			// The monitoring event receives the player type that was in use before the switch.
			onInfoSwitchBasePlayer(oldPlayerType);
			LogHelper.toast(getContext(), "切换到在线软解分段真拼接成功", Toast.LENGTH_LONG);
			return true;
		} else {
			LogHelper.toast(getContext(), "切换到在线软解分段真拼接失败", Toast.LENGTH_LONG);
			return false;
		}
	}

}
