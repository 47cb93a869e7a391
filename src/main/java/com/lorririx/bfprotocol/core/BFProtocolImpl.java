/*
 * Bridges the app and a NetworkCore layer. Outgoing calls go to NetworkCore, and an integer result
 * of 0 counts as success. NetworkCore reports events back through ServiceNotify and FriendNotify,
 * which parse friend JSON or stitch directory chunks. They then post Messages to a Handler, and
 * its handleMessage routes each by ID to private methods that call the search listener or the
 * connect listener when one is set. One shared instance is created lazily and dropped by
 * netWorkDown. Directory listings and shared info arrive as pieces that are joined in fields until
 * a "NULL" piece ends them, so the request methods clear those fields first.
 */
package com.lorririx.bfprotocol.core;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorririx.bfprotocol.listener.BFProtocolConnectListener;
import com.lorririx.bfprotocol.listener.BFProtocolSearchFriendListener;
import com.lorririx.smart.common.utils.LogHelper;
import com.lorririx.smart.core.NetworkCore;
import com.lorririx.smart.domain.Friend;
import com.lorririx.smart.domain.RemoteFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFProtocolImpl implements BFProtocol , NetworkCore.ServiceInterface{
	private BFProtocolSearchFriendListener protocolListener;
	private BFProtocolConnectListener connectListener;
	private static final String TAG = "BFProtocolCore";
	/**
	 * Bound to the Looper of the thread that runs the constructor, so every listener callback runs
	 * on that thread rather than the thread that delivers ServiceNotify or FriendNotify.
	 */
	private Handler handler;
	/**
	 * Holds the directory-listing chunks joined so far. connectReadDir(String, String, int) sets
	 * it to null and FriendNotify appends to it. It is volatile because the writer's thread is not
	 * tied to the handler's.
	 */
	private volatile String remoteDirInfoString;
	/**
	 * Holds shared-info chunks joined on the handler thread. ConnectionGetSharedInfo resets it to
	 * null before each request.
	 */
	private volatile String sharedInfoJson;
	private Context context;
	
	private NetworkCore networkCore;
	
	/**
	 * These IDs serve both as the MsgId values NetworkCore passes in and as Message.what, so a
	 * core ID reaches the handler switch unchanged. READ_DIR_JSON is posted by FriendNotify itself
	 * to carry raw directory chunks.
	 */
	private static final int STP_UI_NTFY_CLIENT_SEARCH_CURIP = 513,
	STP_UI_NTFY_CLIENT_SEARCH_END = 514,
	STP_UI_NTFY_CLIENT_SEARCH_FOUND = 515,
	STP_UI_NTFY_CONNECTION_START = 517,
	STP_UI_NTFY_CONNECTION_STOP = 518,
	STP_UI_NTFY_CONNECTION_LOGIN = 519,
	STP_UI_NTFY_CONNECTION_LOGIN_SUCCESS = 520,
	STP_UI_NTFY_CONNECTION_LOGIN_FAILED = 521,
	STP_UI_NTFY_CONNECTION_CONFIRM = 522,
	STP_UI_NTFY_CONNECTION_READ_DIR = 529,
	STP_UI_NTFY_CONNECTION_READ_DIR_JSON = 6363,
	STP_UI_NTFY_CONNECTION_READ_MEDIAINFO = 530,
	STP_UI_NTFY_CONNECTION_READ_DRIVERINFO = 531,
	STP_UI_NTFY_CONNECTION_ADB_PERCENT = 532,
	STP_UI_NTFY_CONNECTION_ADB_PULL = 533,
	STP_UI_NTFY_CONNECTION_SHARED_INFO = 535,
	STP_UI_NTFY_SERVICE_XLIV_CMDUMSG = 560,
	STP_UI_NTFY_CLIENT_XLIV_CMDUMSG = 561,
	STP_UI_NTFY_SERVICE_CONNECTION_LOGIN = 565;
	
	private static BFProtocol instance;
	
	/**
	 * Only the first call's context is kept, and later calls return the same object whatever
	 * context they pass. That first call must run on a thread with a Looper, because the Handler
	 * is built in the constructor.
	 */
	public static BFProtocol getInstance(Context context){
		LogHelper.i(TAG, "BFProtocl getInstance start");
		if(instance == null){
			instance = new BFProtocolImpl(context);
		}
		LogHelper.i(TAG, "BFProtocl getInstance end");
		return instance;
	}

	private BFProtocolImpl(Context context){
		LogHelper.i(TAG, "BFProtoclImpl");
		networkCore = new NetworkCore();
		this.context = context;
		handler = new MyHandler(this);
	}
	
	/**
	 * Directory text comes in pieces. Each piece other than "NULL" is appended to
	 * remoteDirInfoString. On "NULL" the joined text is parsed and posted under the same ID, so
	 * the handler receives an ArrayList instead of a String. If "NULL" arrives with nothing
	 * joined, the posted list is null.
	 */
	private void readRemoteDirInfo(int MsgId, int MsgValue, String MsgStr) {
		LogHelper.d(TAG, "readRemoteDirInfo MsgStr = " + MsgStr);
		if ("NULL".equals(MsgStr)) {
			ArrayList<RemoteFile> files = parseRemoteDir(remoteDirInfoString);
			sendMsg(MsgId, MsgValue, files);
		} else {
			if(remoteDirInfoString == null) {
				remoteDirInfoString = MsgStr;
			} else {
				remoteDirInfoString = remoteDirInfoString + MsgStr;
			}				
		}		
	}
	
	
	/**
	 * Every callback reaches the listeners through this method, so the listener calls happen on
	 * the handler's thread in the order the messages were posted.
	 */
	private void sendMsg(int MsgId, int MsgValue, Object MsgObj) {
		Message msg = handler.obtainMessage();
		msg.what = MsgId;
		msg.arg1 = MsgValue;
		msg.obj = MsgObj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Reads the nested "finf remote" object. If the text is not valid JSON, or that object is
	 * missing, the result is null. If a later key is missing, the Friend has already been created,
	 * so the result is a partly filled Friend whose earlier setters ran and whose later ones did
	 * not.
	 */
	private Friend parseFriend(String json) {
		Friend friend = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONObject remoteJsonObject = jsonObject.getJSONObject("finf remote");
			friend = new Friend();
			friend.setDevName(remoteJsonObject.getString("DEV NAME"));
			friend.setIpMask(remoteJsonObject.getString("IP MASK"));
			friend.setMacAddr(remoteJsonObject.getString("MAC ADDR"));
			friend.setOsName(remoteJsonObject.getString("OS NAME"));
			friend.setPrivateIP(remoteJsonObject.getString("PRIVATE IP"));
			friend.setPublicIP(remoteJsonObject.getString("PUBLIC IP"));
			friend.setSharedPath(remoteJsonObject.getString("SHARED PATH"));
			friend.setStringType(remoteJsonObject.getString("string type"));
			friend.setUserID(remoteJsonObject.getString("USER ID"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friend;
	}
	
	
	/**
	 * Holds the protocol weakly, so queued messages do not keep it reachable. If it has been
	 * collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<BFProtocolImpl> protocolRef;

		MyHandler(BFProtocolImpl protocol) {
			protocolRef = new WeakReference<BFProtocolImpl>(protocol);
		}

		@Override
		public void handleMessage(Message msg) {
			BFProtocolImpl protocol = protocolRef.get();
			if (protocol == null) {
				return;
			}
			switch (msg.what) {
			case STP_UI_NTFY_CLIENT_SEARCH_CURIP:
				protocol.onSearching(msg);
				break;
			case STP_UI_NTFY_CLIENT_SEARCH_END:
				protocol.findFriendOver();
				break;
			case STP_UI_NTFY_CLIENT_SEARCH_FOUND:
				protocol.findOneFriend(msg);
				break;				
			case STP_UI_NTFY_CONNECTION_CONFIRM:
				protocol.connectConfirm(msg.arg1, (String)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_LOGIN_FAILED:
				protocol.connectLoginFailed();
				break;				
			case STP_UI_NTFY_CONNECTION_LOGIN_SUCCESS:
				protocol.connectLoginSuccess((Friend)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_READ_DIR:
				// READ_DIR always carries the parsed list here, because FriendNotify never posts
				// the raw string under this ID.
				protocol.connectReadDir((ArrayList<RemoteFile>)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_READ_DIR_JSON:
				protocol.connectReadDirJson((String)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_READ_MEDIAINFO:
				protocol.connectReadMediaInfo((String)msg.obj);
				break;						
			case STP_UI_NTFY_CONNECTION_START:
				protocol.connectStart(msg.arg1);
				break;
			case STP_UI_NTFY_CONNECTION_STOP:
				protocol.connectStop((String)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_ADB_PERCENT:
				protocol.connectADBPercent(msg.arg1);
				break;
			case STP_UI_NTFY_CONNECTION_ADB_PULL:
				protocol.connectADBPull(msg.arg1);
				break;				
			case STP_UI_NTFY_CONNECTION_READ_DRIVERINFO:
				protocol.connectReadDriverInfo((String)msg.obj);
				break;
			case STP_UI_NTFY_CONNECTION_SHARED_INFO:
				protocol.connectSharedInfo((String)msg.obj);
				break;
			case STP_UI_NTFY_SERVICE_XLIV_CMDUMSG:
				protocol.onServiceReceiveMessage(msg.arg1, (String)msg.obj);
				break;
			case STP_UI_NTFY_SERVICE_CONNECTION_LOGIN:
				protocol.onServiceConnectLogin((String)msg.obj);
				break;
			case STP_UI_NTFY_CLIENT_XLIV_CMDUMSG:
				protocol.onClientReceiveMessage(msg.arg1, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	}
	
	private void findOneFriend(Message msg) {
		if (protocolListener != null) {
			protocolListener.onSearchOneFriend((Friend)msg.obj);
		}
	}
	
	private void findFriendOver() {
		if (protocolListener != null) {
			protocolListener.onSearchOver();
		}
	}
	
	private void onSearching(Message msg) {
		if (protocolListener != null) {
			protocolListener.onSearching(msg.arg1, (String)msg.obj);
		}
	}
	
	private void connectLoginSuccess(Friend friend) {
		if (connectListener != null) {
			connectListener.onConnectLoginSuccess(friend);
		}
	}
	
	private void connectReadDir(ArrayList<RemoteFile> files) {
		if (connectListener != null) {
			connectListener.onConnectReadDirSuccess(files);
		}
	}
	
	private void connectReadDirJson(String json) {
		if (connectListener != null) {
			connectListener.onConnectReadJsonDirSuccess(json);
		}
	}

	private void connectReadMediaInfo(String msgString) {
		if(connectListener != null) {
			connectListener.onConnectReadMediaInfoSuccess(msgString);
		}
	}

	/**
	 * The friend JSON is parsed only when a connect listener is set, and the listener may receive
	 * a null Friend if parsing fails.
	 */
	private void connectConfirm(int result, String resultStr) {
		if (connectListener != null) {
			Friend friend = parseFriend(resultStr);
			connectListener.onConnectConfirm(result, friend);
		}
	}
	
	/**
	 * Chunks are joined only while a connect listener is set. A chunk that arrives with no
	 * listener is lost, and the "NULL" piece hands over whatever has been joined.
	 */
	private void connectSharedInfo(String info) {
		if (connectListener != null) {
			if ("NULL".equals(info)) {
				connectListener.onConnectSharedInfo(sharedInfoJson);
			} else {
				if(sharedInfoJson == null) {
					sharedInfoJson = info;
				} else {
					sharedInfoJson = sharedInfoJson + info;
				}
			}
		}
	}
	
	
	/**
	 * Reads the MAC address from the current Wi-Fi connection info and returns it as the platform
	 * supplies it.
	 */
	private static String getMacAddr(Context context) {  
        WifiManager wifi = (WifiManager) context  
                .getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        return info.getMacAddress();  
	} 
	
	/**
	 * DhcpInfo.netmask is an int, widened to long for long2ip.
	 */
	private static String getIPMask(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        return long2ip(di.netmask);
	}
	
	
	/**
	 * Prints the lowest byte first, for example 0x00FFFFFF gives 255.255.255.0.
	 */
	private static String long2ip(long ip) {    
	    StringBuffer sb = new StringBuffer();    
	    sb.append(String.valueOf((int) (ip & 0xff)));    
	    sb.append('.');    
	    sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));    
	    sb.append('.');    
	    sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));    
	    sb.append('.');    
	    sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));    
	    return sb.toString();    
	 }
	
	
    /**
     * Tries three sources in turn: device ID, then subscriber ID with an "imsi" prefix, then
     * Settings.Secure.ANDROID_ID with an "androidId" prefix. If all three are rejected, it falls
     * back to a fixed string of zeros. A device ID that passes is returned without a prefix.
     */
    private  String getImei(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = telephonyManager.getDeviceId();
        if (needGetAnotherId(result)) {
            result = telephonyManager.getSubscriberId();
            if (needGetAnotherId(result)) {
                result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (needGetAnotherId(result)) {
                    result = "000000000000000";
                }else {
                    result = "androidId" + result;
                }
            } else {
                result = "imsi" + result;
            }
        }
        return result;
    }

    /**
     * Rejects null, empty and all-zero values. For example, "0000" becomes "" after removing zeros
     * and is rejected, while "10203" becomes "123" and is kept.
     */
    private boolean needGetAnotherId(String id) {
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(id.replaceAll("0", ""));
    }
	

    /**
     * Reads the int low byte first, for example 0x0101A8C0 gives 192.168.1.1.
     */
    private String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
    
    /**
     * Any exception is caught, and the method then returns a message string with the exception
     * message appended instead of an address. Callers get text either way, including the PUBLIC IP
     * sent in netWorkInit.
     */
    private String getLocalIpAddress(Context context) {  
        try { 
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
            return int2ip(wifiInfo.getIpAddress());  
        } catch (Exception ex) {  
            ex.printStackTrace();
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();  
        }         
    } 
    
	private void connectStart(int status) {
		if (connectListener != null) {
			connectListener.onConnectStart(status);
		}
	}
	
	private void connectStop(String info) {
		if (connectListener != null) {
			connectListener.onConnectStop(info);
		}
	}
	
	private void connectLoginFailed() {
		if (connectListener != null) {
			connectListener.onConnectLoginFailed();
		}
	}
	
	private void connectReadDriverInfo(String obj) {
		if (connectListener != null) {
			connectListener.onConnectReadDriverInfo();
		}
	}
	
	private void connectADBPull(int status) {
		if (connectListener != null) {
			connectListener.onConnectADBPull(status);
		}
	}
	
	private void connectADBPercent(int percent) {
		if (connectListener != null) {
			connectListener.onConnectADBPercent(percent);
		}
	}
	
	public void onClientReceiveMessage(int id, String message) {
		if (connectListener != null) {
			connectListener.onClientReceiveMessage(id, message);
		}
	}
	
	public void onServiceReceiveMessage(int id, String messageCmd) {		
		if (connectListener != null) {
			connectListener.onServiceReceiveMessage(id, messageCmd);
		}
	}   
	
	/**
	 * Null or empty text is ignored. Otherwise the parsed Friend, which may be null, goes to the
	 * listener.
	 */
	public void onServiceConnectLogin(String msgStr) {
		if (msgStr == null || "".equals(msgStr)) {
			return;
		}
		if (connectListener != null) {
			connectListener.onServiceConnectLogin(parseFriend(msgStr));
		}
	}
	

	/**
	 * Null input gives null. Malformed input gives the entries parsed before the error, possibly
	 * an empty list. Only two levels are read: a FOLDER's "FILE LIST" entries get a type, size and
	 * path, but their own lists are never read.
	 */
	private ArrayList<RemoteFile> parseRemoteDir(String strDirsInfo) {
		if(strDirsInfo == null) {
			return null;
		}
		ArrayList<RemoteFile> remoteFiles = new ArrayList<RemoteFile>();
		try {
			JSONObject jsonObject = new JSONObject(strDirsInfo);
			JSONArray jsonArray = jsonObject.getJSONArray("DIRS INFO");
			for (int i = 0; i < jsonArray.length(); i++) {
				RemoteFile file = new RemoteFile();
				JSONObject object = jsonArray.getJSONObject(i);
				// Only the exact attribute "FOLDER" marks a directory, and any other value is
				// treated as a file.
				boolean isDir = "FOLDER".equals(object.getString("FILE ATTR"));
				file.setDir(isDir);
				file.setFileSize(object.getLong("file size"));
				file.setPath(object.getString("PATH"));
				if(isDir) {
					JSONArray jArray = object.getJSONArray("FILE LIST");
					ArrayList<RemoteFile> fileList = new ArrayList<RemoteFile>();
					for (int j = 0; j < jArray.length(); j++) {
						JSONObject jObject = jArray.getJSONObject(j);
						RemoteFile subFile = new RemoteFile();
						isDir = ("FOLDER".equals(jObject.getString("FILE ATTR")));
						subFile.setDir(isDir);
						subFile.setFileSize(jObject.getLong("file size"));
						subFile.setPath(jObject.getString("PATH"));
						fileList.add(subFile);
					}
					file.setFileList(fileList);
				}			
				remoteFiles.add(file);
			}		
			return remoteFiles;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return remoteFiles;
	}
	

	@Override
	public String getDevIpMaskStr() {
		return GetDevIpMaskStr();
	}

	@Override
	public String getDevIpStr() {
		return GetDevIpStr();
	}

	@Override
	public String getDevMacAddr() {
		return GetDevMacAddr();
	}

	@Override
	public void setBFProtocolConnectListener(BFProtocolConnectListener connectListener) {
		this.connectListener = connectListener;
	}
	
	/**
	 * Each wrapper below returns true only when NetworkCore returns 0, so any nonzero code becomes
	 * false and its value is lost.
	 */
	@Override
	public boolean ConnectionSendCmdUMsg(String strSrvIp, String strMsg) {
		int result = networkCore.ConnectionSendCmdUMsg(strSrvIp, strMsg);
		return result == 0;
	}

	@Override
	public boolean ServiceSendCmdUMsg(String strSrvIp, String strMsg) {
		int result = networkCore.ServiceSendCmdUMsg(strSrvIp, strMsg);
		return result == 0;
	}

	@Override
	public boolean ConnectionFind(String strSrvIP) {
		int result = networkCore.ConnectionFind(strSrvIP);
		return result == 0;
	}

	@Override
	public boolean UpdateSharedInfo(String strSharedInfo) {
		int result = networkCore.UpdateSharedInfo(strSharedInfo);
		return result == 0;
	}

	@Override
	public boolean ConnectionGetSharedInfo(String strSrvIp, int i_flags) {
		// Clears earlier chunks before asking, so the reply starts a new JSON string instead of
		// extending the last one.
		sharedInfoJson = null;
		int result = networkCore.ConnectionGetSharedInfo(strSrvIp, i_flags);
		return result == 0;
	}

	@Override
	public boolean ConnectionConfirm(String strSrvIp, String strKey) {
		int result = networkCore.ConnectionConfirm(strSrvIp, strKey);
		return result == 0;
	}

	
	/**
	 * Registers this object first, so events raised during NetworkInit reach ServiceNotify. The
	 * device settings are then sent as one JSON object built by string concatenation, with values
	 * inserted as they are. If the native library cannot be linked, the UnsatisfiedLinkError is
	 * caught and the method returns false.
	 */
	@Override
	public boolean netWorkInit(String sharePath) {
		try{
			networkCore.RegSrvListener(this);
			String publicIP = getLocalIpAddress(context);
			String strIPMask = getIPMask(context);
			String strUserID = getImei(context);
			String macAddr = getMacAddr(context);
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("{\"stx shared path\":\"").append(sharePath)
			.append("\",\"MAC ADDR\":\"").append(macAddr)
			.append("\",\"PUBLIC IP\":\"").append(publicIP)
			.append("\",\"IP MASK\":\"").append(strIPMask)
			.append("\",\"USER ID\":\"").append(strUserID)
			.append("\",\"http config file\":\"").append(GetConfigPath()).append("\"}");
			int initResult = networkCore.NetworkInit(sBuilder.toString());
			return initResult == 0;
		}catch(UnsatisfiedLinkError e){
			e.printStackTrace();
		}
		return false;  
	}

	@Override
	public boolean netWorkDown() {
		int result = networkCore.NetworkDone();
		// Clears the shared instance whatever NetworkCore returned, so the next getInstance builds
		// a new object with a new NetworkCore and handler.
		instance = null;
		return result == 0;
	}

	@Override
	public boolean isNetworkInited() {
		int result = networkCore.NetworkIsInitialized();
		return result == 0;
	}

	@Override
	public boolean findFriends(String strStartIp, String strEndIp,	BFProtocolSearchFriendListener listener) {
		// The search listener is stored before the search starts, so early callbacks find it. It
		// replaces any earlier search listener.
		protocolListener = listener;
		int result = networkCore.FindFriends(strStartIp, strEndIp, 1);
		return result == 0;
	}

	@Override
	public boolean stopFindFriends() {
		int result = networkCore.FindAbort();
		return result == 0;
	}

	@Override
	public boolean connectFriend(String strSrvIP, NetworkCore.ServiceInterface notify) {
		// The given notify object, not necessarily this one, is the one handed to NetworkCore for
		// this connection.
		int result = networkCore.ConnectionCreate(strSrvIP, notify);
		return result == 0;
	}

	@Override
	public boolean stopConnectFriend(String strSrvIP) {
		int result = networkCore.ConnectionClose(strSrvIP);
		return result == 0;
	}

	@Override
	public boolean connectReadDir(String strSrvIP, String strSharedPath, int mediaType) {
		// Clears earlier chunks so readRemoteDirInfo starts a new listing.
		remoteDirInfoString  = null;
		int result = networkCore.ConnectionReadDir(strSrvIP, strSharedPath, mediaType);
		return result == 0;
	}

	@Override
	public boolean connectionGetMediaInfo(String strSrvIP, String strMediaFile) {
		int result = networkCore.ConnectionGetMediaInfo(strSrvIP, strMediaFile);
		return result == 0;
	}

	@Override
	public boolean connectionPull(String strSrvIP, String strSrcFile, String strDstFile) {
		int result = networkCore.ConnectionPull(strSrvIP, strSrcFile, strDstFile);
		return result == 0;
	}

	@Override
	public boolean connectionPush(String strSrvIP, String strSrcFile, String strDstFile) {
		int result = networkCore.ConnectionPush(strSrvIP, strSrcFile, strDstFile);
		return result == 0;
	}

	@Override
	public boolean updateSharedPath(String strSharedPath) {
		int result = networkCore.UpdateSharedPath(strSharedPath);
		return result == 0;
	}

	@Override
	public String GetDevIpMaskStr() {		
		return getIPMask(context);
	}

	@Override
	public String GetDevIpStr() {
		return getLocalIpAddress(context);
	}

	@Override
	public String GetDevMacAddr() {
		return getMacAddr(context);
	}

	/**
	 * Builds the path from the data directory and the package name, for example "/data" plus
	 * "data" plus the package name plus the file name. It is passed to NetworkCore as "http config
	 * file".
	 */
	@Override
	public String GetConfigPath() {
		String bhd_ConfigFileName = "bhd_server_config.cgi";
		String dataPath = Environment.getDataDirectory().getAbsolutePath();
		String appDataDir = dataPath + File.separator + "data" + File.separator + context.getPackageName() + File.separator;
		return appDataDir + bhd_ConfigFileName;
	}

	/**
	 * Always returns 0 after posting. Found-friend text is parsed into a Friend here, and every
	 * other ID is posted with its raw string.
	 */
	@Override
	public int ServiceNotify(int MsgId, int MsgValue, String MsgStr) {
		LogHelper.d(TAG, "ServiceNotify msgId = " + MsgId + ", MsgValue=" + MsgValue + ", msgStr = " + MsgStr);
		switch(MsgId) {
		case STP_UI_NTFY_CLIENT_SEARCH_FOUND:
			Friend friend = parseFriend(MsgStr);
			sendMsg(MsgId, MsgValue, friend);
			break;
		default:
			sendMsg(MsgId, MsgValue, MsgStr);
		}
		return 0;
	}
	/**
	 * Always returns 0. A login success is parsed into a Friend, and shared info is posted raw so
	 * the handler can join it. Every other ID is forwarded with its raw string.
	 */
	@Override
	public int FriendNotify(int MsgId, int MsgValue, String MsgStr) {
		LogHelper.d(TAG, "FriendNotify msgId = " + MsgId + ", MsgValue=" + MsgValue + ", msgStr = " + MsgStr);
		switch(MsgId) {
		case STP_UI_NTFY_CONNECTION_LOGIN_SUCCESS:
			Friend friend = parseFriend(MsgStr);
			sendMsg(MsgId, MsgValue, friend);
			break;
		case STP_UI_NTFY_CONNECTION_SHARED_INFO:
			sendMsg(MsgId, MsgValue, MsgStr);
			break;
		case STP_UI_NTFY_CONNECTION_READ_DIR:
			// forward the raw chunk as JSON, then accumulate it for the parsed listing
			sendMsg(STP_UI_NTFY_CONNECTION_READ_DIR_JSON, MsgValue, MsgStr);
			// Runs after the raw post, so the READ_DIR_JSON message for a chunk is queued before
			// any READ_DIR list built from it. The "NULL" piece is also posted as READ_DIR_JSON.
			readRemoteDirInfo(MsgId, MsgValue, MsgStr);
			break;	
		default:
			sendMsg(MsgId, MsgValue, MsgStr);
			break;
		} 
		return 0;
	}


}
