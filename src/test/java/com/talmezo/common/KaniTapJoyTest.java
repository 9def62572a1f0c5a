/*
 * Runs the Tapjoy ad network and its points currency through the game. Shadows replace AdModule's
 * and KaniTapJoy's native callbacks so each call is recorded in NativeCalls. Helpers inherited
 * from AdsTestBase (serve, startGame, count, mActivity) prepare the ad answer and the game. Each
 * test turns Tapjoy on and sets an SDK key before the game starts.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.idle;

import android.os.Looper;

import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.example.NativeCalls;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdModuleNatives.class, ShadowKaniTapJoyNatives.class})
public class KaniTapJoyTest extends AdsTestBase
{
	@Before
	public void tapjoyOn()
	{
		Common.KANITAPJOY_ENABLED = true;
		KaniTapJoy.TAPJOY_SDK_KEY_FORTHISPROJECT = "sdk-key";
	}

	@Test
	public void tapjoyNetworkShowsItsPlacementContent()
	{
		serve("FI", "FI=tapjoy");
		startGame();
		AdModule.showFullScreenAd(true);
		idle();
		// A Tapjoy full-screen ad shows as a display callback followed by a close callback, in
		// that order.
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
	}

	@Test
	public void tapjoyStoppedWhileItsAdShowsLoadsAgainWhenResumed()
	{
		serve("FI", "FI=tapjoy");
		startGame();
		idle();
		AdModule.showFullScreenAd(true);
		// The show is handled; the player is still watching the ad when Tapjoy is stopped.
		shadowOf(Looper.getMainLooper()).runOneTask();
		KaniTapJoy.gKaniTapjoy.stop();
		idle();
		// resumeAfterStop, after a stop while an ad was on screen, lets the next show work again;
		// each of the two shows ends in a close callback.
		KaniTapJoy.gKaniTapjoy.resumeAfterStop(mActivity);
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(2, count("onAdClosedNATIVE()"));
	}

	@Test
	public void tapPointsAndOfferWall()
	{
		// With full-screen ads off, the recorded calls below hold only the points callbacks.
		Common.ADMODULE_DISABLE_FULLSCREEN_ADS = true;
		// The fake balance starts at 10: spending 4 leaves 6, spending 7 then fails because it is
		// too much, and the last query reports 6.
		Tapjoy.currencyBalance = 10;
		Tapjoy.offerWallShows = 0;
		startGame();
		KaniTapJoy.getTapPoints();
		idle();
		KaniTapJoy.spendTapPoints(4);
		idle();
		KaniTapJoy.spendTapPoints(7);
		idle();
		KaniTapJoy.getTapPoints();
		idle();
		assertEquals("[getCurrentPointsReceived(points, 10), spendPointsSucceeded(), spendPointsFailed(balance too low), "
				+ "getCurrentPointsReceived(points, 6)]", NativeCalls.CALLS.toString());

		KaniTapJoy.showTapjoyOffers();
		idle();
		// Each offer-wall request is counted by the fake Tapjoy, so one call gives 1.
		assertEquals(1, Tapjoy.offerWallShows);
	}
}
