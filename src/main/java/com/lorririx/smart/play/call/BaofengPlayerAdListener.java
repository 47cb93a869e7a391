/*
 * Each call names the player it came from, so one listener can serve several players; the last two
 * report the start and result of the ad-info request.
 */
package com.lorririx.smart.play.call;

/**
 * Ad callbacks from a player to its host.
 */
public interface BaofengPlayerAdListener {

	public void onAdPrepared(IBaofengPlayer player);

	public void onAdInfo(IBaofengPlayer player, int what, Object extra);

	public void onAdError(IBaofengPlayer player, int what);

	public void onAdCompletion(IBaofengPlayer player);

	// 开始获取广告信息
	public void onGetAdInfoTry();

	// 广告信息获取完毕
	public void onGetAdInfoComplete(int result, long adConsultTime);
}
