/*
 * Starts the game screen and asks a full-screen ad manager for a start-of-game ad. An ad arrives
 * as an intent, and when it returns, whatever its result, the return is logged as the ad
 * finishing.
 */
package com.welbelia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welbelia.player.GSFullScreenAdManager;
import com.welbelia.player.GSIFullScreenAdManager;

public class GSPlayerActivity extends Activity
{
	public static GSPlayerActivity Instance = null;

	GSIFullScreenAdManager	_adManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the manager is built so code it calls can reach this activity.
		Instance = this;
		_adManager = new GSFullScreenAdManager();
		_adManager.showAd(true, true);
	}

	public void setAdIntent(Intent adIntent)
	{
		startActivityForResult(adIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		onAdFinished();
	}

	public void onAdFinished()
	{
		Log.i("GSPlayerActivity", "Ad finished, the game resumes");
	}
}
