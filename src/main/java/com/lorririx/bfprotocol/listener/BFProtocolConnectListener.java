/*
 * Callbacks a BFProtocol connection delivers. On the client side they cover connecting, logging in
 * and confirming with a friend, reading the friend's folder, media, driver and shared info, and
 * the progress and end of pulls and pushes. On the service side they cover a friend logging in and
 * a client sending a command. All arrive on the thread that created the BFProtocolImpl, so
 * implementations may use that thread's state directly.
 */
package com.lorririx.bfprotocol.listener;

import com.lorririx.smart.domain.Friend;
import com.lorririx.smart.domain.RemoteFile;

import java.util.ArrayList;

/**
 * What happens on a connection to a friend (client side) and on this device's service (service
 * side), called on the thread that created the BFProtocolImpl.
 */
public interface BFProtocolConnectListener {

	void onConnectStart(int status);

	void onConnectStop(String info);

	void onConnectLoginSuccess(Friend friend);

	void onConnectLoginFailed();

	void onConnectConfirm(int result, Friend friend);

	/** The friend's folder, parsed from the "DIRS INFO" listing. */
	void onConnectReadDirSuccess(ArrayList<RemoteFile> files);

	/** One raw chunk of the listing ("NULL" ends it). */
	void onConnectReadJsonDirSuccess(String json);

	void onConnectReadMediaInfoSuccess(String msg);

	void onConnectReadDriverInfo();

	void onConnectSharedInfo(String json);

	/** A pull or push has ended; status 0 on success. */
	void onConnectADBPull(int status);

	void onConnectADBPercent(int percent);

	/** A message from the friend's service. */
	void onClientReceiveMessage(int id, String message);

	/** A message from a client connected to this device's service. */
	void onServiceReceiveMessage(int id, String messageCmd);

	/** A friend has logged in to this device's service. */
	void onServiceConnectLogin(Friend friend);
}
