// Stand-in for the Revmob ad network's full-screen ad screen, which is not rebuilt here:
// it serves no ad and closes at once, so the player goes on.
package com.welbelia.player.revmob;

import android.app.Activity;
import android.os.Bundle;

public class RevmobFullscreenAd extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
