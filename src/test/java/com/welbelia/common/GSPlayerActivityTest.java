/*
 * Checks GSPlayerActivity's ad flow under Robolectric. Tests may write a provider list into the
 * saved adproviders.json before building the activity. They then read the next started activity's
 * class to see which ad ran, and count log lines under the activity's tag as finished ads.
 */
package com.welbelia.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welbelia.player.chartboost.ChartboostFullscreenAd;
import com.welbelia.player.revmob.RevmobFullscreenAd;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GSPlayerActivityTest
{
	// a first provider with no share: the pick goes on in list order
	private static String list(String provider, int percent)
	{
		// For revmob at 100 the list holds chartboost at 0, then revmob at 100, shown at start and
		// between scenes with a 60-second spacing.
		return "{\"providers\":[{\"provider\":\"chartboost\",\"percentToUse\":0},{\"provider\":\"" + provider + "\",\"percentToUse\":" + percent + ",\"showAtStart\":true,\"showBetweenScenes\":true,\"secsBetweenViews\":60}]}";
	}

	private static Path savedList()
	{
		return RuntimeEnvironment.getApplication().getFileStreamPath("adproviders.json").toPath();
	}

	private static GSPlayerActivity start(String savedList) throws Exception
	{
		if(savedList != null)
			Files.writeString(savedList(), savedList);
		return Robolectric.buildActivity(GSPlayerActivity.class).setup().get();
	}

	private static Class<?> nextAd(GSPlayerActivity activity)
	{
		// Consumes the intent, so a second call sees only later starts; null means no ad was
		// started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : shadowOf(intent).getIntentClass();
	}

	private static int adsFinished()
	{
		return ShadowLog.getLogsForTag("GSPlayerActivity").size();
	}

	private static void finishRefresh() throws Exception
	{
		// The marker runs after every task queued earlier on the serial executor, so get returns
		// once those finish; idling the main looper then runs their onPostExecute.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsBundledListAdThenGameResumes() throws Exception
	{
		GSPlayerActivity activity = start(null);
		Intent ad = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ChartboostFullscreenAd.class, shadowOf(ad).getIntentClass());
		assertEquals(0, adsFinished());
		// Returning from the ad fires onActivityResult, which logs one finished ad.
		shadowOf(activity).receiveResult(ad, 0, null);
		assertEquals(1, adsFinished());
		finishRefresh();
	}

	@Test
	public void downloadedListPicksInOrderAndSpacesAds() throws Exception
	{
		GSPlayerActivity activity = start(list("revmob", 100));
		assertEquals(RevmobFullscreenAd.class, nextAd(activity));
		// At exactly 60 seconds the spacing still blocks the ad, which counts as finished; one
		// more second lets it through.
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		activity._adManager.showAd(true, false);
		assertNull(nextAd(activity));
		assertEquals(1, adsFinished());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		activity._adManager.showAd(true, false);
		assertEquals(RevmobFullscreenAd.class, nextAd(activity));
	}

	@Test
	public void noAdWhenNobodyIsPickedOrProviderIsUnknown() throws Exception
	{
		GSPlayerActivity activity = start(list("revmob", 0));
		activity._adManager.showAd(true, false);
		assertNull(nextAd(activity));
		assertNull(nextAd(start(list("other", 100))));
		// Two come from the first activity, at start and between scenes, and one from the second.
		assertEquals(3, adsFinished());
	}

	@Test
	public void brokenListFallsBackToResourcesBetweenScenesOnly() throws Exception
	{
		GSPlayerActivity activity = start("{");
		assertNull(nextAd(activity));
		assertEquals(1, adsFinished());
		activity._adManager.showAd(true, false);
		// The broken saved list gives no ad at start, yet between scenes a Chartboost ad comes
		// from the bundled resources.
		assertEquals(ChartboostFullscreenAd.class, nextAd(activity));
	}

	@Test
	public void refreshSavesOnlyAServedList() throws Exception
	{
		start(list("revmob", 100));
		// Nothing serves port 8080 yet, so the request fails and the saved list stays as written.
		finishRefresh();
		assertEquals(list("revmob", 100), Files.readString(savedList()));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/adproviders.json", exchange ->
		{
			// A zero length makes the server send a chunked body of any size.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(list("other", 100).getBytes());
			exchange.close();
		});
		server.start();
		start(null);
		finishRefresh();
		server.stop(0);
		assertEquals(list("other", 100), Files.readString(savedList()));
	}
}
