/*
 * Wraps HTTP and connectivity helpers: fetching a URL body as UTF-8 text, resolving redirects to a
 * final URL, reporting the network type from system services, and appending platform, device type
 * and zone query parameters. The HTTP calls block the calling thread. getNetWorkState checks
 * isNetworkAvaliable first and only then isWifiConnected, which itself first checks that the Wi-Fi
 * radio is enabled.
 */
package com.lorririx.smart.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorririx.smart.common.exception.CustomException;
import com.lorririx.smart.common.prefs.CommonPreferences;
import com.lorririx.smart.play.prefs.PlayerCorePreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

public class NetUtils {
	
	private static final String TAG = "NetUtils";
	
	/**
	 * Timeouts in milliseconds: 30 s to connect, 20 s per read.
	 */
	private static final int SOCKET_TIME_OUT_TIME = 30000;
	private static final int SOCKET_READ_TIME = 20000; 
	/**
	 * A response with this status is reported as a server update, not as a normal failure.
	 */
	private static final int SERVER_UPDATING = 555;
	
	/**
	 * Issues a GET and reads the whole body into memory before returning it as a string; errors
	 * propagate to the caller after the stream and connection are released.
	 */
	public static String getJsonStringFrUrl(Context context, String url) throws MalformedURLException, ProtocolException,
			SocketException, CustomException, IOException {
		
        Log.i(TAG, "getJsonStringFrUrl = " + url);
		long start = System.currentTimeMillis();
		InputStream is = null;
		StringBuilder strBuilder;
		HttpURLConnection connection = null;
		try {
			strBuilder = new StringBuilder();
			URL httpUrl = new URL(url);
			connection = (HttpURLConnection) httpUrl.openConnection();
			connection.setConnectTimeout(SOCKET_TIME_OUT_TIME);
			connection.setReadTimeout(SOCKET_READ_TIME);
			connection.setRequestMethod("GET");
			
			// getResponseCode sends the request, so the 555 check runs before any body is read and
			// surfaces as CustomException instead of an IOException from getInputStream.
			if (connection.getResponseCode() == SERVER_UPDATING) {
				throw new CustomException(SERVER_UPDATING, new Exception("server is updating"));
			}
			 
			is = connection.getInputStream();
			// Buffering every byte before decoding keeps multi-byte UTF-8 characters that span two
			// 8 KB reads intact.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != (-1)) {
				body.write(buffer, 0, len);
			}
			strBuilder.append(body.toString("UTF-8"));

		} finally {
			// Runs on success and on any thrown exception, so the stream is closed and the
			// connection disconnected either way.
			if (is != null) {
				is.close();
				is = null;
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}

		// Elapsed time is logged only when the fetch completes without an exception.
		long end = System.currentTimeMillis();
		LogHelper.i(TAG, "network used =" + (end - start));
		return strBuilder.toString();
	}

	/**
	 * Returns true only when the radio is enabled, the Wi-Fi NetworkInfo reports connected, and
	 * pingSupplicant succeeds.
	 */
	public static boolean isWifiConnected(Context context) {
		if (!isWiFiOpened(context))
			return false;

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        WifiManager wfManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		return (networkInfo != null && networkInfo.isConnected() && wfManager.pingSupplicant());
	}
	
	private static boolean isWiFiOpened(Context context) {
		WifiManager wfManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wfManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/**
	 * @return 0 no network, 1 mobile network, 2 wifi
	 */
	public static int getNetWorkState(Context context) {
		// Any available network that is not a connected Wi-Fi yields 1, for example mobile data.
		if (NetUtils.isNetworkAvaliable(context)){
			if (NetUtils.isWifiConnected(context)) {
			return 2;
				} else {
			return 1;
			}
		}
		return 0;
	}

	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	
	/**
	 * Returns the address the GET ended on after redirects, or the input unchanged when the thread
	 * is interrupted, the host is empty, or a caught exception occurs.
	 */
	public static String getRedirectUrl(String url, String userAgent) {
		HttpURLConnection connection = null;
		try {
			if (Thread.currentThread().isInterrupted()) return url;
			// An empty or null user agent is replaced by a fixed desktop browser string.
			if (TextUtils.isEmpty(userAgent)) userAgent = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.75 Safari/535.7";
			URL httpUrl = new URL(url);
			String host = httpUrl.getHost();
			if (host == null || host.length() == 0) return url;
			connection = (HttpURLConnection) httpUrl.openConnection();
			if (connection == null) return url;
			if (Thread.currentThread().isInterrupted()) return url;
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setReadTimeout(5000);
			connection.setRequestProperty("User-Agent",userAgent);
			connection.setRequestProperty("Connection", "keep-alive");
			connection.connect();
			int contentLength = connection.getContentLength();
			// A short body is only logged; the returned URL does not depend on it.
			if (contentLength < 4096) {
				Log.e(TAG, "contextLength is to small: " + contentLength);
			}
			// After connect(), getURL() gives the address reached once the connection has followed
			// any redirects.
			URL finalUrl = connection.getURL();
			if(null!=finalUrl){
				url = finalUrl.toString();
			}
			connection.disconnect();
			connection = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			LogHelper.e(TAG, "NullPointerException path="+url);
		} finally {
			// Covers the exception paths; on success the connection was already disconnected and
			// set to null.
			if (connection != null) connection.disconnect();
		}
		return url;
	}
	
	public static String getCompleteUrl(Context mContext,String httpUrl){
		if(httpUrl.indexOf("?") == -1){
			httpUrl = httpUrl + "?" + getMtype(mContext);
		}else{
			httpUrl = httpUrl + "&" + getMtype(mContext);
		}
		return httpUrl;
	}
	
	public static String getMtype(Context context){
		if(null != context){
			// The preference singletons then receive the application context rather than the
			// Activity.
			if(context instanceof Activity){
				context = context.getApplicationContext();
			}
			StringBuilder returnStr = new StringBuilder("platf=android").append("&mtype=").append(PlayerCorePreferences.getInstance(context).getDiviceType()).append("&");
			returnStr.append("znum=").append(CommonPreferences.getInstance(context).getZone());
			return returnStr.toString();
		}
		return "";
	}
	
}
