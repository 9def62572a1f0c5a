/*
 * Smoke-runs the library's start-up and prints results instead of asserting. A local HTTP server
 * answers the country and ad-network requests, and the billing intent is bound to an in-process
 * Store. The game activity is then built, and a few entry points are called: properties,
 * localisation, openURL and ad-network resolution.
 */
package com.talmezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.sun.net.httpserver.HttpServer;
import com.talmezo.common.AdModule;
import com.talmezo.common.AdNetworkHelper;
import com.talmezo.common.Common;
import com.talmezo.common.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The start: launches the game's activity under Robolectric and calls a few entry points as the
 * game's C++ does. Run with: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
	@Test
	public void run() throws Exception
	{
		// The studio's servers, on this machine: the player's country and the ad network order.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// /country gets a fragment carrying the country code field. Every other path, here
			// /adnetworks.txt, gets one line mapping FI and OTHER to network lists.
			byte[] body = (exchange.getRequestURI().getPath().equals("/country") ? "\"geoplugin_countryCode\":\"FI\",\n"
					: "FI=admob,applovin;OTHER=applovin\n").getBytes(StandardCharsets.UTF_8);
			// The header carries the exact byte length, so the client reads a fixed-length body.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Port 0 above lets the system pick a free port, and getAddress returns the one it chose.
		String local = "http://127.0.0.1:" + server.getAddress().getPort();
		// Replaced before the activity is built, so the requests it starts go to this server.
		AdNetworkHelper.URL_FOR_COUNTRYCODE = local + "/country";
		AdNetworkHelper.URL_FOR_ADNETWORKS = local + "/adnetworks.txt";

		// The device's Play Store answers the billing service's intent.
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands the given Store binder to any bindService call for this intent, so no
		// real Play Store app is needed.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StoreBillingService.class.getName()), new StoreBillingService.Store(app));

		ExampleGameActivity act = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Runs the work that onCreate and the other setup steps posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Common.getProperty(\"version\"): " + Common.getProperty("version"));
		System.out.println("Common.getProperty(\"versioncode\"): " + Common.getProperty("versioncode"));
		L.setLanguage("fi");
		System.out.println("L.getText(\"purchasefailednoerror\") in fi: " + L.getText("purchasefailednoerror"));
		Common.openURL("https://www.example.com/");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Common.openURL started: " + shadowOf(act).getNextStartedActivity());
		// Waits up to 5 s without idling the main looper and stops early once mAdNetworkSolved is
		// set. If it never is, the line below prints whatever has arrived.
		for (long end = System.currentTimeMillis() + 5000; !AdNetworkHelper.mAdNetworkSolved && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
		}
		System.out.println("AdModule.getCountryCodeOrEmptyIfNotReceived(): " + AdModule.getCountryCodeOrEmptyIfNotReceived()
				+ ", ad networks: " + AdModule.mNetworkHelper.mAdNetworkList);
		// Stopped only after the wait, so the lookup's requests are still answered.
		server.stop(0);
		// Prints true for each module field that Common set during setup.
		System.out.println("Modules: ads " + (act.mCommon.mAdModule != null) + ", facebook " + (act.mCommon.mFacebook != null)
				+ ", play games " + (act.mCommon.mKaniGps != null) + ", own ads " + (act.mCommon.mKaniAds != null)
				+ ", analytics " + (act.mCommon.mKaniAnalytics != null) + ", billing " + (act.mCommon.mBillingListener != null));
	}
}
