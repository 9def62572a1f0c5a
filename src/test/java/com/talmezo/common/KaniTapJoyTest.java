package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static com.talmezo.example.MainLooper.idle;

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
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
	}

	@Test
	public void tapPointsAndOfferWall()
	{
		Common.ADMODULE_DISABLE_FULLSCREEN_ADS = true;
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
		assertEquals(1, Tapjoy.offerWallShows);
	}
}
