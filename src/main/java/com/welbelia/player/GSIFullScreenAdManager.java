/*
 * Lets the player request a full-screen ad, at game start or later.
 */
package com.welbelia.player;

public interface GSIFullScreenAdManager
{
	void showAd(boolean showIt, boolean startOfGame);
}
