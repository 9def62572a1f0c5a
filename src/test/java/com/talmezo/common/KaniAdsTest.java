/*
 * Checks both of the game's own-ad paths against HTTP answers from AdsTestBase: mBodies gives an
 * answer body for each request path, url() makes an absolute address and mRequests counts
 * requests. KaniAds2 reads a list of ids, downloads the data and image for each new one and tells
 * the native side to show them. KaniAdsOriginal asks for the ad that follows the current id, and
 * only once a project name is set. Full-screen ads are off in every test.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.await;
import static com.talmezo.example.MainLooper.idle;

import com.talmezo.example.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowKaniAds2Natives.class, ShadowKaniAdsOriginalNatives.class})
public class KaniAdsTest extends AdsTestBase
{
	@Before
	public void noFullScreenAds()
	{
		Common.ADMODULE_DISABLE_FULLSCREEN_ADS = true;
	}

	@Test
	public void ownAdsAreDownloadedOnceAndShown()
	{
		// The list holds 3 and "!5". Only 3 is fetched through androidad_app.php; 5 is already in
		// DOWNLOADED and is shown without a download.
		mBodies.put("/ads/androidids_app.txt", "3\n!5\n");
		mBodies.put("/ads/androidad_app.php?adid=3", "3;" + url("/ads/3.png") + ";market://details?id=game3\n");
		mBodies.put("/ads/3.png", "PNG3");
		ShadowKaniAds2Natives.DOWNLOADED.add(5);
		startGame();
		KaniAds2.refreshAndDownloadNewAds();
		// The four calls clear the visible list, give ad 3's data and image, then show 3 and 5 in
		// list order.
		await(() -> NativeCalls.CALLS.size() == 4);
		assertEquals("[clearCurrentlyVisibleAdList(), adDataAcquired(3, market://details?id=game3, PNG3, 4), showAdWithId(3), showAdWithId(5)]",
				NativeCalls.CALLS.toString());

		shadowOf(mActivity).clearNextStartedActivities();
		KaniAds2.openUrl("market://details?id=game3");
		idle();
		assertEquals("market://details?id=game3", shadowOf(mActivity).getNextStartedActivity().getDataString());
	}

	@Test
	public void originalOwnAdState()
	{
		String php = "/ads/ads_android_demo.php?currentid=";
		mBodies.put(php + "7&screenwidth=0&screenheight=0", "8;" + url("/ads/8.png") + ";market://details?id=game8\n");
		mBodies.put("/ads/8.png", "PNG8");
		mBodies.put(php + "8&screenwidth=0&screenheight=0", "-1\n");
		mBodies.put(php + "9&screenwidth=0&screenheight=0", "0\n");
		startGame();
		// With no project name nothing is requested and nothing is reported.
		KaniAdsOriginal.refreshOwnAdState("7");
		idle();
		assertTrue(NativeCalls.CALLS.isEmpty());
		assertEquals(0, mRequests.get());

		KaniAdsOriginal.PROJECT_NAME_KANIAD = "demo";
		// Answer "8;image;link" for current id 7 gives ad 8. The answers "-1" and "0", and a path
		// with no answer (id 10), all give doNotShowAds().
		assertEquals("adDataAcquired(8, market://details?id=game8, PNG8, 4)", refresh("7"));
		assertEquals("doNotShowAds()", refresh("8"));
		assertEquals("doNotShowAds()", refresh("9"));
		assertEquals("doNotShowAds()", refresh("10"));
	}

	// Returns the first native call made after this refresh; earlier calls are cleared.
	private static String refresh(String currentId)
	{
		NativeCalls.CALLS.clear();
		KaniAdsOriginal.refreshOwnAdState(currentId);
		await(() -> !NativeCalls.CALLS.isEmpty());
		return NativeCalls.CALLS.get(0);
	}
}
