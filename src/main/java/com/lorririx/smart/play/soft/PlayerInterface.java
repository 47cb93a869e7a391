/*
 * Callbacks from the player core: numbered events, error text, and raw frame planes with their
 * geometry.
 */
package com.lorririx.smart.play.soft;

/**
 * What the player core tells the player that registered with it.
 */
public interface PlayerInterface {

	void PlayerNotify(int msgId, int msgValue);

	void ErrorNotify(String strMsg);

	void NotifyRawData(int y, int u, int v, int stride, int width, int height, int aspect);
}
