/*
 * Checks that KaniAnalytics' screen views, events, custom dimensions and metrics leave as hits
 * with the right parameters. The analytics SDK is put in dry run, so each hit is only logged under
 * GAv4; hit() searches that log, and awaitHit() waits for a match because sending happens on the
 * SDK's own thread. setUp turns the ad module off, points the country-code lookup at a loopback
 * address, clears the tracker, sets the tracking id and grants the network permissions. tearDown
 * undoes the module flag, the tracking id and the tracker. Each test starts the example activity
 * before sending.
 */
package com.talmezo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.await;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.talmezo.example.ExampleGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK runs in dry run: each hit it would have sent is logged, with its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class KaniAnalyticsTest
{
	@Before
	public void setUp()
	{
		Common.ADMODULE_ENABLED = false;
		AdNetworkHelper.URL_FOR_COUNTRYCODE = "http://127.0.0.1:9/";
		// Cleared here and in tearDown so one test's tracker isn't reused by the next.
		KaniAnalytics.mGoogleTracker = null;
		KaniAnalytics.GOOGLE_ANALYTICS_TRACKING_ID = "UA-12345-1";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		GoogleAnalytics.getInstance(app).setDryRun(true);
	}

	@After
	public void tearDown()
	{
		Common.ADMODULE_ENABLED = true;
		KaniAnalytics.GOOGLE_ANALYTICS_TRACKING_ID = null;
		KaniAnalytics.mGoogleTracker = null;
	}

	/** The logged hit that carries all the given parameters, or null. */
	static String hit(String... parameters)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
		{
			boolean all = item.msg.startsWith("Dry run enabled. Would have sent hit: ");
			for (String parameter : parameters)
			{
				// A comma is appended to the message so the last parameter matches too. With the
				// leading space and trailing comma, "cd=level" matches only that whole parameter,
				// not "cd=levels".
				all &= (item.msg + ",").contains(" " + parameter + ",");
			}
			if (all)
			{
				return item.msg;
			}
		}
		return null;
	}

	/** Waits for that hit with a bound: the SDK sends on its own thread. */
	static String awaitHit(String... parameters)
	{
		await(() -> hit(parameters) != null);
		return hit(parameters);
	}

	@Test
	public void screenView() throws Exception
	{
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		KaniAnalytics.sendGoogleAnalyticsViewNew("menu");
		assertNotNull(awaitHit("t=screenview", "cd=menu", "tid=UA-12345-1"));
	}

	@Test
	public void event() throws Exception
	{
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		KaniAnalytics.sendGoogleAnalyticsEventNew("shop", "buy", "coins", 5);
		assertNotNull(awaitHit("t=event", "ec=shop", "ea=buy", "el=coins", "ev=5"));
	}

	@Test
	public void customDimensionsAndMetricsRideOnTheFollowingHits() throws Exception
	{
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		// The gender dimension goes out as cd1 and metric 3 as cm3 with a float value, 7.0; both
		// later hits carry them.
		KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "female");
		KaniAnalytics.setCustomMetric(3, 7);
		KaniAnalytics.sendGoogleAnalyticsViewNew("level");
		KaniAnalytics.sendGoogleAnalyticsEventNew("level", "won", "1", 1);
		assertNotNull(awaitHit("t=screenview", "cd=level", "cd1=female", "cm3=7.0"));
		assertNotNull(awaitHit("t=event", "ea=won", "cd1=female", "cm3=7.0"));
	}

	@Test
	public void noTrackingIdSendsNothing() throws Exception
	{
		KaniAnalytics.GOOGLE_ANALYTICS_TRACKING_ID = null;
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		KaniAnalytics.sendGoogleAnalyticsViewNew("off");
		// A hit of the test's own, sent after: when it is seen, the game's would have been too.
		GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker("UA-999-1").send(new HitBuilders.EventBuilder("test", "after").build());
		assertNotNull(awaitHit("tid=UA-999-1"));
		assertNull(hit("cd=off"));
	}
}
