package com.lorririx.bfprotocol.listener;

import com.lorririx.smart.domain.Friend;

/**
 * Results of BFProtocol.findFriends, called on the thread that created the BFProtocolImpl.
 */
public interface BFProtocolSearchFriendListener {

	/** One address of the range is being probed: value is the progress, msg the address. */
	void onSearching(int value, String msg);

	/** A peer running the engine answered. */
	void onSearchOneFriend(Friend friend);

	/** The whole range has been probed. */
	void onSearchOver();
}
