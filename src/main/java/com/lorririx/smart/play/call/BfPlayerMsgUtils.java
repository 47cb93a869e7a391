/*
 * Turns numeric player error codes into short English names for logs or messages.
 */
package com.lorririx.smart.play.call;

public class BfPlayerMsgUtils {
	
	/**
	 * 错误码转换为错误信息
	 */
	public static String formatErrMsg(int what) {
		// The codes group by hundreds, as the names show: 100xx for the base player, 101xx for the
		// system player, 102xx for the player core, 103xx for item and segment handling and 104xx
		// for the P2P start. Any code not listed, such as 10201 or 10304 to 10310, gives
		// BfPlayerUnkownError.
		switch (what) {
		case 10000:
			return "BasePlayerFailedToPlayPath";
		case 10001:
			return "BasePlayerFailedToRedirectUrl";
		case 10100:
			return "SysPlayerOnError";
		case 10103:
			return "SysPlayerCurrentPositionAboveDuration";
		case 10101:
			return "SysPlayerVideoSizeIsZero";
		case 10102:
			return "SysPlayerWaitOnVideoSizeChangedTimeout";
		case 10200:
			return "PlayerCoreErrorNotify";
		case 10202:
			return "PlayerCoreFailedToPrepare";
		case 10203:
			return "PlayerCoreFailedToAsyncLoad";
		case 10204:
			return "PlayerCoreChangeDecoder"; // 播放器解码器有变化
		case 10205:
			return "PlayerCoreFailedToDecodeMusic"; // 不能解码音频信息
		case 10300:
			return "BfPlayerFailedToGetSiteWebItems"; // 获取影片破解列表失败
		case 10301:
			return "BfPlayerFailedToCrackWebItem"; // 获取影片的某一meta的可播地址失败
		case 10302:
			return "BfPlayerSubitemIsNull";
		case 10303:
			return "bfPlayerSubitemPathIsEmpty";
		case 10311:
			return "BfPlayerFailedToPlayOnCrackSuccess";
		case 10312:
			return "BfPlayerFailedToInitSegment"; // 多段初始化失败
		case 10313:
			return "BfPlayerFailedToPlaySegment"; // 多段，某一段播放失败
		case 10314:
			return "BfPlayerFailedToCallPlay";
		case 10400:
			return "BfPlayerFailedToP2PStartPlay";
		default:
			return "BfPlayerUnkownError";
		}
	}
}
