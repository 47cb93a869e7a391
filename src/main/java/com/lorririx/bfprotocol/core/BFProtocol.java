package com.lorririx.bfprotocol.core;

import com.lorririx.bfprotocol.listener.BFProtocolConnectListener;
import com.lorririx.bfprotocol.listener.BFProtocolSearchFriendListener;
import com.lorririx.smart.core.NetworkCore;

/**
 * This is the contract for the p2p layer, and netWorkDown is the counterpart of netWorkInit. The
 * address getters are documented as returning values after the network has been initialised. Calls
 * that act on a single link identify it by the connectionId string, while connectFriend takes the
 * peer string instead. Most methods return a boolean reporting whether the request succeeded.
 * connectionPull and connectionPush take the same source and destination pair.
 */
public interface BFProtocol {

	/**
	 * 初始化信息，开启p2p网络，在后台打开网络
	 * @param path 瓶盖初始需要的相关文件目录,比如:/sdcard/
	 */
	public abstract boolean netWorkInit(String path);
	/**
	 * 判断瓶盖是否初始化，如果初始化，返回true；没有初始化，返回false
	 * @return 返回true和false
	 */
	public abstract boolean isNetworkInited();
	
	/**
	 * 搜索好友信息
	 * @param startTimeStamp 当搜索条件过期的时候，更新搜索条件的时间戳长眠，使毫秒级
	 * @param name 搜索条件的名字
	 * @param listener 搜索的listener，当搜索到用户时，返回用户的ip地址和id号码
	 */
	public abstract boolean findFriends(String startTimeStamp, String name, BFProtocolSearchFriendListener listener);
	/**
	 * 停止用户发现
	 * @return 返回停止状态，如果为true表示停止用户发现，否则用户发现循环不会停止
	 */
	public abstract boolean stopFindFriends();

	/**
	 * 连接用户
	 * @param peer peer的字符串指针地址
	 * @param serviceInterface NetworkCore.ServiceInterface 接口对象
	 * @return 如果返回true，表示连接成功，如果返回false，表示连接失败
	 */
	public abstract boolean connectFriend(String peer, NetworkCore.ServiceInterface serviceInterface);

	/**
	 * 设置对外开出的连接状态接口
	 * @param listener 对外开出的连接状态接口
	 */
	public abstract void setBFProtocolConnectListener(BFProtocolConnectListener listener);
	
	/**
     * 中断peer连接
     * @param connectionId 连接的id
     */
	public abstract boolean stopConnectFriend(String connectionId);

	/**
     * 发送自定义消息接口
     * @param connectionId 连接id
     * @param msg 发送消息
     */
	public abstract boolean ConnectionSendCmdUMsg(String connectionId, String msg);

	/**
     * 服务方发送自定义消息接口
     * @param connectionId 连接id
     * @param msg 发送消息
     */
	public abstract boolean ServiceSendCmdUMsg(String connectionId, String msg);
	
	 /**
     * 连接成功之后，回调处理信息
     * @param connectionId 连接成功的ID号码
     */
	public abstract boolean ConnectionFind(String connectionId);
	
	/**
     * 获取对方共享文件信息
     * @param connectionId 连接id
     * @param transPath 需要打开的路径
     * @param entryNum 偏移量
     */
	public abstract boolean connectReadDir(String connectionId, String transPath, int entryNum);
	
	/**
     * 获取peer视频信息
     * @param connectionId 连接id
     * @param url 视频url
     */
	public abstract boolean connectionGetMediaInfo(String connectionId, String url);
	
	/**
     * 下载上传
     * @param connectionId 连接对象Id
     * @param srcPath 源目录
     * @param dstPath 下载到本地的目的地
     */
	public abstract boolean connectionPull(String connectionId, String srcPath, String dstPath);

	/**
     * 下载上传
     * @param connectionId 连接对象Id
     * @param srcPath 源目录
     * @param dstPath 下载到本地的目的地
     */
	public abstract boolean connectionPush(String connectionId, String srcPath, String dstPath);
	
	/**
     * 根据P2p服务器更新用户信息，这个保存后的信息包括共享信息，公开信息等
     */
	public abstract boolean updateSharedPath(String json);
	
	/**
     * 把用户发现的信息传入P2p服务端
     * @param info 用户发现的相关信息
     */
	public abstract boolean UpdateSharedInfo(String info);
	
	/**
     * 连接服务共享信息接口
     * @param connectionId 连接对象Id
     * @param infoFilter 返回的信息的类型
     */
	public abstract boolean ConnectionGetSharedInfo(String connectionId, int infoFilter);
	
	/**
     * 连接好友信息确认
     * @param connectionId 连接对象Id
     * @param trackerUrl 用户视频地址
     */
	public abstract boolean ConnectionConfirm(String connectionId, String trackerUrl);
	
	/**
     * 网络初始化之后，返回网络IP地址
     * @return 返回网络IP地址
     */
	public abstract String getDevIpStr();

	/**
     * 返回网络掩码地址
     * @return 返回网络掩码地址
     */
	public abstract String getDevIpMaskStr();

	/**
     * 返回设备Mac地址
     * @return 返回设备Mac地址
     */
	public abstract String getDevMacAddr();

	/**
	 * 瓶盖关网，在后台关闭网络
	 */
	public abstract boolean netWorkDown();
}
