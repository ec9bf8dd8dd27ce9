/*
 * Picks one full-screen ad provider per launch by a weighted random draw over a JSON provider
 * list, then decides on each showAd call whether to give the shared activity an intent for that
 * provider's ad screen. The constructor reads the list from a previously downloaded private file,
 * falls back to the bundled asset, and uses app resource values if reading or parsing throws. It
 * then starts a GET for a fresh list, which the callback saves, so a download only affects the
 * next launch.
 */
package com.welbelia.player;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welbelia.common.GSHttpParams;
import com.welbelia.common.GSHttpRequest;
import com.welbelia.common.GSHttpResult;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.chartboost.ChartboostFullscreenAd;
import com.welbelia.player.revmob.RevmobFullscreenAd;

import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GSFullScreenAdManager implements GSIFullScreenAdManager
{
	private String	_selectedProvider = null;
	private boolean	_showAtStart = false;
	private boolean	_showBetweenScenes = false;
	private long	_secsBetweenViews = 60;
	private long	_lastTimeAdShown = -1;

	private class AdProvidersCallback implements GSHttpResult.GSHttpResultCallback
	{
		@Override
		public void callback(GSHttpResult result)
		{
			// store the downloaded provider list for the next start
			if(result.status < 400)
			{
				// Only responses below status 400 are saved; a failed write is ignored and any
				// older file stays in place.
				try(FileOutputStream outputStream = GSPlayerActivity.Instance.openFileOutput("adproviders.json", Context.MODE_PRIVATE))
				{
					outputStream.write(result.body.getBytes());
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
	
	public GSFullScreenAdManager()
	{
		InputStreamReader fileReader = null;
		
		// first check for a downloaded file
		try
		{
			fileReader = new InputStreamReader(GSPlayerActivity.Instance.openFileInput("adproviders.json"));
		}
		catch(Exception ex)
		{
		}
		
		// get from assets if no download
		try
		{
			if(fileReader == null)
			{
				fileReader = new InputStreamReader(GSPlayerActivity.Instance.getAssets().open("adproviders.json"));
			}
			
			StringBuffer strContent = new StringBuffer("");
			int data = -1;
			while((data = fileReader.read()) != -1)
			{
				strContent.append((char)data);
			}
			fileReader.close();
		
			// randNum runs from 1 to 100. Example with percentages 30 and 50 and randNum 45: the
			// first fails, so randNum drops to 15, and the second (15 <= 50) is chosen.
			int randNum = (int)(Math.random() * 100);
			randNum += 1;
			
			// Now parse it
			JSONTokener jsonParser = new JSONTokener(strContent.toString());
			JSONObject json = new JSONObject(jsonParser);
			JSONArray providersList = json.getJSONArray("providers");
			int numProviders = providersList.length();
			
			for(int i = 0; i < numProviders; ++i)
			{
				JSONObject theProvider = providersList.optJSONObject(i);
				int percentToUse = theProvider.getInt("percentToUse");
				// A provider with zero percent never matches and subtracts nothing; if randNum
				// stays above every remaining percentage, no provider is chosen.
				if(percentToUse > 0 && randNum <= percentToUse)
				{
					_selectedProvider = theProvider.getString("provider");
					_showAtStart = theProvider.getBoolean("showAtStart");
					_showBetweenScenes = theProvider.getBoolean("showBetweenScenes");
					_secsBetweenViews = theProvider.getInt("secsBetweenViews");
					break;
				}
				else
					randNum -= percentToUse;
			}
			
			// An empty string means the list was parsed but no provider matched, so the resource
			// default below is not used and ads stay off; only an exception leaves null here.
			if(_selectedProvider == null)
				_selectedProvider = "";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// No selected providers so go with the default.
		if(_selectedProvider == null)
		{
			_selectedProvider = GSPlayerActivity.Instance.getString(GSPlayerActivity.Instance.getResources().getIdentifier("GSInterstitialAdProvider", "string", GSPlayerActivity.Instance.getPackageName()));
			_showAtStart = false;
			_showBetweenScenes = true;
			_secsBetweenViews = GSPlayerActivity.Instance.getResources().getInteger(R.integer.InterstitialAdDelaySecs);
		}
		
		String providersUrl = GSPlayerActivity.Instance.getResources().getString(R.string.InterstitialAdProvidersFileURL);
		
		if(providersUrl != null)
		{
			GSHttpParams adProvidersRequest = new GSHttpParams();
			adProvidersRequest.url = providersUrl;
			adProvidersRequest.method = "GET";
			adProvidersRequest.callback = new AdProvidersCallback();
			
			new GSHttpRequest().execute(adProvidersRequest);
		}
	}

	@Override
	public void showAd(boolean showIt, boolean startOfGame)
	{
		boolean showingTheAd = false;
		
		if((startOfGame && _showAtStart) || (!startOfGame && _showBetweenScenes))
		{
			if(_selectedProvider != null && !_selectedProvider.isEmpty() && showIt)
			{
				Intent adIntent = null;
				// Seconds since boot, so wall-clock changes do not affect spacing;
				// _lastTimeAdShown is -1 until the first ad, which nothing holds back.
				long now = SystemClock.elapsedRealtime() / 1000;
				boolean canShowNow = showIt;
				
				// Example with secsBetweenViews 60 and the last ad at 100 seconds: at 160, 60 <=
				// 60 blocks the ad, and at 161 it is shown.
				if(showIt && _lastTimeAdShown >= 0 && ((now - _lastTimeAdShown) <= _secsBetweenViews))
					canShowNow = false;
				
				if(canShowNow)
				{
					GSPlayerActivity activity = GSPlayerActivity.Instance;
					
					// Any other provider name yields no intent, so nothing is shown and the
					// last-shown time is not updated.
					if(_selectedProvider.equals("chartboost"))
						adIntent = new Intent(activity, ChartboostFullscreenAd.class);
					else if(_selectedProvider.equals("revmob"))
						adIntent = new Intent(activity, RevmobFullscreenAd.class);
					
					if(adIntent != null)
					{
						_lastTimeAdShown = now;
						showingTheAd = true;
						activity.setAdIntent(adIntent);
					}
				}
			}
		}
	
		// if not showing the ad then just resume the app immediately
		if(!showingTheAd)
		{
			// Each call ends either with an ad intent set on the activity or with this call, so
			// the game is never left waiting.
			GSPlayerActivity.Instance.onAdFinished();
		}
	}
}
