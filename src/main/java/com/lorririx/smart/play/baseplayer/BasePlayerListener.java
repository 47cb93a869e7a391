/*
 * Declares the callbacks a BasePlayer uses to report preparation, completion, errors, finished
 * seeks, info and raw video data to its owner, plus queries about whether it may start and about
 * the content's source. BaseSysPlayer passes MediaPlayer error codes, or 100000 for surface
 * failures, through onError.
 */
package com.lorririx.smart.play.baseplayer;

public interface BasePlayerListener {

    /**
     * 播放器准备完成可以起播时的回调
     * @param baseplayer
     */
    void onPrepared(BasePlayer baseplayer);

    /**
     * 播放完成时的回调
     * @param baseplayer
     */
    void onCompletion(BasePlayer baseplayer);

    /**
     * 播放时发生错误的回调
     * @param baseplayer
     */
    void onError(BasePlayer baseplayer,int errorCode);

    /**
     * seek完毕时的回调
     *
     * @param baseplayer
     */
    void onSeekToComplete(BasePlayer baseplayer);

    /**
     * 播放器在prepare以及播放过程中的回调,需要将回调的信息传回去,如视频格式,码流等
     */
    void onInfo(BasePlayer baseplayer, int infoFlg, Object obj);

    /**
     * 获取当前播放器是否是用来起播的播放器
     */
    boolean canStart();

    /**
     * 此视屏是否是本地视频文件
     */
    boolean isLocalVideoPath();

    /**
     * 视频来源
     */
    String getSite();

    boolean isRemotePlay();

    void onRawVideoDataUpdate(int offset, int length, int nBytes, int width, int height, int rotation, int reserve);
}
