/*
 * Prepares and tears down each ad test. Before a test it resets static ad state and starts an
 * HttpServer on a free local port whose handler answers from mBodies, and it points the country,
 * network and KaniAds URLs at that server. After the test it releases the held answer, stops the
 * server and resets the state again. startGame ends an earlier game's network threads before it
 * creates the activity.
 */
package com.talmezo.common;

import static com.talmezo.example.MainLooper.await;

import com.app.pokktsdk.PokktManager;
import com.applovin.sdk.AppLovinSdk;
import com.jirbo.adcolony.AdColony;
import com.phunware.advertising.PwAdvertisingModule;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.common.ads.AdColonyKaniPart;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.NativeCalls;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The studio's servers on 127.0.0.1 (each path, or path?query, answers its body; others 500) and
 * the ad settings reset around each test.
 */
public abstract class AdsTestBase
{
	protected HttpServer mServer;
	protected final Map<String, String> mBodies = new ConcurrentHashMap<String, String>();
	/**
	 * A request for mSlowPath waits on this latch for up to 20 seconds, and only stopServer
	 * releases it.
	 */
	protected final CountDownLatch mSlowAnswer = new CountDownLatch(1);
	protected volatile String mSlowPath = null;
	protected final AtomicInteger mRequests = new AtomicInteger();
	protected ExampleGameActivity mActivity;

	@Before
	public void startServer() throws Exception
	{
		reset();
		// reset turns banners on, so this line leaves them off unless a test turns them on.
		AdModule.BANNER_ADS_ENABLED = false;
		// Port 0 lets the system choose a free port, which url() reads back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request gets its own thread, so a held answer does not stall the others.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.createContext("/", exchange -> {
			mRequests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			if (path.equals(mSlowPath))
			{
				try { mSlowAnswer.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
			// An entry for the full path?query wins over the entry for the plain path.
			String body = mBodies.getOrDefault(exchange.getRequestURI().toString(), mBodies.get(path));
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			// With no body the server answers 500, and the -1 length means no response body.
			exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		mServer.start();
		AdNetworkHelper.URL_FOR_COUNTRYCODE = url("/country");
		AdNetworkHelper.URL_FOR_ADNETWORKS = url("/networks.txt");
		KaniAds2.mAdServer = url("/ads/");
		KaniAdsOriginal.URL_FOR_KANIADS = url("/ads/");
	}

	@After
	public void stopServer()
	{
		// Lets a held request finish before the server stops.
		mSlowAnswer.countDown();
		mServer.stop(0);
		reset();
	}

	/**
	 * AdModule and the SDK classes keep their settings in static fields that outlive a test, so
	 * this puts them back to the defaults the tests expect.
	 */
	private static void reset()
	{
		NativeCalls.CALLS.clear();
		ShadowKaniAds2Natives.DOWNLOADED.clear();
		Common.ADMODULE_DISABLE_FULLSCREEN_ADS = false;
		Common.KANITAPJOY_ENABLED = false;
		AdModule.FULLSCREEN_ADS_ENABLED = AdModule.BANNER_ADS_ENABLED = true;
		AdModule.REWARDED_ADS_ENABLED = false;
		AdModule.MINUTES_BETWEEN_ADS = 5;
		AdModule.lastTimeShownFullScreenAd = -1;
		AdModule.adsShown = 0;
		AdModule.mNetworkHelper = null;
		AdModuleBanners.mHandler = null;
		AdModuleBanners.BANNER_AD_UNIT_ID_ADMOB = "banner-unit";
		AdNetworkHelper.mAdNetworkSolved = false;
		AdColonyKaniPart.ADCOLONY_AD_ID = null;
		AdColonyKaniPart.REWARD_ZONE_ID = null;
		KaniTapJoy.gKaniTapjoy = null;
		KaniTapJoy.TAPJOY_SDK_KEY_FORTHISPROJECT = null;
		KaniAdsOriginal.PROJECT_NAME_KANIAD = null;
		AdColony.failNextLoad = AdColony.cancelNextAd = false;
		AppLovinSdk.failNextLoad = PokktManager.failNextLoad = PwAdvertisingModule.failNextLoad = Tapjoy.failNextLoad = false;
	}

	protected String url(String path)
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/** The player's country and the ad network file on the studio's server. */
	protected void serve(String country, String networks)
	{
		// The country answer is a single line holding geoplugin's countryCode field, with leading
		// spaces and a trailing comma.
		mBodies.put("/country", "  \"geoplugin_countryCode\":\"" + country + "\",\n");
		mBodies.put("/networks.txt", networks + "\n");
	}

	/** The game starts; with fullscreen ads on, waits until a network's part is loading. */
	protected ExampleGameActivity startGame()
	{
		// Earlier games' network threads end first (a watchdog interrupted after solving does
		// nothing), so that only this game's answer reaches AdModule.
		AdNetworkHelper.mAdNetworkSolved = true;
		try
		{
			for (Thread t : Thread.getAllStackTraces().keySet())
			{
				// Threads with an AdNetworkHelper inner class on their stack belong to an earlier
				// game, and each gets up to 5 seconds to end.
				if (Arrays.toString(t.getStackTrace()).contains("AdNetworkHelper$"))
				{
					t.interrupt();
					t.join(5000);
				}
			}
		}
		catch (InterruptedException e) { }
		// Cleared again so that this game solves its network list afresh.
		AdNetworkHelper.mAdNetworkSolved = false;
		// setup() takes the activity through create, start and resume.
		mActivity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		if (AdModule.FULLSCREEN_ADS_ENABLED)
		{
			await(() -> AdModule.getActiveKaniPart() != null);
		}
		return mActivity;
	}

	protected static int count(String call)
	{
		int n = 0;
		// Counts exact matches while holding the list's lock.
		synchronized (NativeCalls.CALLS)
		{
			for (String c : NativeCalls.CALLS) if (c.equals(call)) n++;
		}
		return n;
	}
}
