/*
 * Runs AdModule under Robolectric against AdsTestBase's local servers. Each test serves a country
 * and a network file, starts the example game and drives AdModule's static calls. Results are read
 * from NativeCalls.CALLS, which lists the native callbacks the game received, from AdModule's
 * network list and active part, and from the views in the game's master layout. Static flags on
 * the SDK classes, such as failNextLoad and cancelNextAd, make one load or show fail and so steer
 * which network plays.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.await;
import static com.talmezo.example.MainLooper.idle;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.phunware.advertising.PwAdvertisingModule;
import com.talmezo.common.ads.AdColonyKaniPart;
import com.talmezo.example.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdModuleNatives.class)
public class AdModuleTest extends AdsTestBase
{
	/**
	 * Serves the given files, starts a fresh game and returns its network list as text.
	 */
	private String networksFor(String country, String file)
	{
		serve(country, file);
		startGame();
		return AdModule.mNetworkHelper.mAdNetworkList.toString();
	}

	@Test
	public void networkOrderComesFromTheServerForThePlayersCountry()
	{
		// Entries are COUNTRY=networks separated by ';', and names come out upper-cased and
		// trimmed, so FI gives [POKKT, APPLOVIN].
		String file = "SE=admob;FI=pokkt, applovin;OTHER=tapit";
		assertEquals("[POKKT, APPLOVIN]", networksFor("FI", file));
		assertEquals("FI", AdModule.getCountryCodeOrEmptyIfNotReceived());
		// A country with no entry of its own takes the OTHER list.
		assertEquals("[TAPIT]", networksFor("DE", file));
		// With no matching entry and no OTHER, the built-in default list is used.
		assertEquals("[APPLOVIN, ADMOB, ADCOLONY]", networksFor("DE", "SE=admob"));

		// Neither request gets an answer, so the default list is used and the country code stays
		// empty.
		AdNetworkHelper.URL_FOR_COUNTRYCODE = AdNetworkHelper.URL_FOR_ADNETWORKS = "http://127.0.0.1:9/";
		assertEquals("[APPLOVIN, ADMOB, ADCOLONY]", networksFor("FI", file));
		assertEquals("", AdModule.getCountryCodeOrEmptyIfNotReceived());

		AdNetworkHelper.URL_FOR_COUNTRYCODE = url("/country");
		AdNetworkHelper.URL_FOR_ADNETWORKS = url("/networks.txt");
		// The server holds back the network file's answer, and the game goes on with the default
		// list.
		mSlowPath = "/networks.txt";
		assertEquals("[APPLOVIN, ADMOB, ADCOLONY]", networksFor("FI", file));
	}

	@Test
	public void fullScreenAdIsShownNoMoreOftenThanTheGapUnlessForced()
	{
		serve("FI", "FI=applovin,admob");
		startGame();
		// The library's clock is Robolectric's, which starts near 0; a device's is long past the first gap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		// Six minutes in, a non-forced show goes through and AppLovin, the first network in the
		// file, plays it.
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
		assertEquals("applovin", AdModule.getActiveKaniPart().getAdName());

		// A second non-forced show within the gap is dropped, while a forced one plays anyway.
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(1, count("onAdDisplayedNATIVE()"));
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(2, count("onAdDisplayedNATIVE()"));
		// The game has set the gap to six minutes, although reset leaves it at five.
		assertEquals(6, AdModule.MINUTES_BETWEEN_ADS);

		// The forced show restarts the gap: 5 min 30 s after it is too soon, while 6 min 30 s is
		// enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(30));
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(2, count("onAdDisplayedNATIVE()"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		AdModule.showFullScreenAd(false);
		idle();
		assertEquals(3, count("onAdDisplayedNATIVE()"));
	}

	@Test
	public void aFailingNetworkHandsOverToTheNextAndADisplayStartsAgainFromTheFirst()
	{
		// AppLovin's load fails, so heyzap, which uses AppLovin's part, fails and pokkt's part
		// becomes active.
		AppLovinSdk.failNextLoad = true;
		serve("FI", "FI=heyzap,pokkt");
		startGame();
		await(() -> "pokkt".equals(AdModule.getActiveKaniPart().getAdName()));

		AdModule.showFullScreenAd(true);
		idle();
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
		// heyzap has no part of its own: AppLovin's stands in for it.
		assertEquals("applovin", AdModule.getActiveKaniPart().getAdName());
	}

	@Test
	public void appLovinTellsTheCloseOfTheAdTheSdkHoldsReady()
	{
		AppLovinSdk.failNextLoad = true;
		serve("FI", "FI=heyzap,ogury");
		startGame();
		AdModule.showFullScreenAd(true);
		idle();
		// Shown by ogury's part, whose next ad the SDK now holds; loading starts again from heyzap's
		// part, which has no ad of its own.
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
		// The second show plays as well, and each display gets exactly one close.
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(2, count("onAdDisplayedNATIVE()"));
		assertEquals(2, count("onAdClosedNATIVE()"));
	}

	@Test
	public void tapItShowsItsVideoInterstitialWhenTheStaticOneFailed()
	{
		// Only the static interstitial fails, and the single show still displays and closes once.
		PwAdvertisingModule.failNextLoad = true;
		serve("FI", "FI=tapit");
		startGame();
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
	}

	@Test
	public void tapItPlaysOneAdForAShowAskedBeforeItLoadedAndKeepsTheOther()
	{
		serve("FI", "FI=tapit");
		// Asked once the game has started, before the network list and TapIt's two loads are in.
		new Handler(Looper.getMainLooper()).post(() -> AdModule.showFullScreenAd(true));
		startGame();
		// startGame's setup runs the posted show, giving exactly one display and close so far.
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE()]", NativeCalls.CALLS.toString());
		// A later show plays the ad that TapIt kept.
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(2, count("onAdDisplayedNATIVE()"));
		assertEquals(2, count("onAdClosedNATIVE()"));
	}

	@Test
	public void cancelDropsAPendingShow()
	{
		serve("FI", "FI=applovin");
		startGame();
		AdModule.showFullScreenAd(true);
		// The show is cancelled before the main looper ran it, so nothing is displayed.
		AdModule.cancelFullScreenAd();
		idle();
		assertTrue(NativeCalls.CALLS.isEmpty());

		// The cancel does not block later shows.
		AdModule.showFullScreenAd(true);
		idle();
		assertEquals(1, count("onAdDisplayedNATIVE()"));
	}

	@Test
	public void rewardedAdFromAdColony()
	{
		// Fullscreen ads are off, so no network helper is created, but the AdColony rewarded zone
		// still loads.
		Common.ADMODULE_DISABLE_FULLSCREEN_ADS = true;
		AdModule.REWARDED_ADS_ENABLED = true;
		AdColonyKaniPart.ADCOLONY_AD_ID = "app";
		AdColonyKaniPart.REWARD_ZONE_ID = "reward-zone";
		startGame();
		assertNull(AdModule.mNetworkHelper);
		assertTrue(AdModule.isRewardedAdAvailable());
		AdModule.playRewardedAd();
		idle();
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE(), rewardedAdWatchedSuccessfully()]", NativeCalls.CALLS.toString());

		// With the next ad cancelled and the reload failing, the play fails with 2; after that no
		// ad is available and the next play fails with 1.
		AdColony.cancelNextAd = AdColony.failNextLoad = true;
		AdModule.playRewardedAd();
		idle();
		assertTrue(NativeCalls.has("onRewardedAdFailedToShow(2)"));
		assertFalse(AdModule.isRewardedAdAvailable());
		AdModule.playRewardedAd();
		idle();
		assertTrue(NativeCalls.has("onRewardedAdFailedToShow(1)"));
	}

	@Test
	public void adColonyKeepsAWaitingInterstitialForItsOwnZone()
	{
		AdModule.REWARDED_ADS_ENABLED = true;
		AdColonyKaniPart.ADCOLONY_AD_ID = "app";
		AdColonyKaniPart.REWARD_ZONE_ID = "reward-zone";
		// The interstitial zone has no ad to give.
		AdColony.failNextLoad = true;
		serve("FI", "FI=adcolony");
		startGame();
		idle();
		// With no interstitial available, a forced show does nothing.
		AdModule.showFullScreenAd(true);
		idle();
		assertTrue(NativeCalls.CALLS.isEmpty());
		// The rewarded video, once watched, makes its zone available again.
		AdModule.playRewardedAd();
		idle();
		assertEquals("[onAdDisplayedNATIVE(), onAdClosedNATIVE(), rewardedAdWatchedSuccessfully()]", NativeCalls.CALLS.toString());
	}

	@Test
	public void bannerIsPlacedInTheMasterLayout()
	{
		AdModule.BANNER_ADS_ENABLED = Common.ADMODULE_DISABLE_FULLSCREEN_ADS = true;
		// The master layout is the first child of the content view.
		ViewGroup master = (ViewGroup) ((ViewGroup) startGame().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, AdModule.getBannerSizeType());
		// For showBanner(y, x), y -2 means top, -1 means bottom and any other value is a top
		// margin; x 1 means left, 0 centre and 2 right.
		assertEquals("top left", showBanner(master, -2, 1));
		assertEquals("bottom centre", showBanner(master, -1, 0));
		assertEquals("120 right", showBanner(master, 120, 2));
		ViewGroup.LayoutParams placed = banner(master).getLayoutParams();
		// Showing the banner again at the same place keeps the same LayoutParams object.
		showBanner(master, 120, 2);
		assertSame(placed, banner(master).getLayoutParams());

		AdModule.hideBannerAd();
		idle();
		assertNull(banner(master));
	}

	@Test
	public void noBannersOnATv()
	{
		// The UI mode is set to television before the game starts.
		shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
				.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		AdModule.BANNER_ADS_ENABLED = true;
		ViewGroup master = (ViewGroup) ((ViewGroup) startGame().findViewById(android.R.id.content)).getChildAt(0);
		AdModule.showBannerAd(-2, 1, 0);
		idle();
		assertNull(banner(master));
	}

	/**
	 * Describes the banner's placement from its RelativeLayout rules, for example "120 right" for
	 * a top margin of 120 aligned right.
	 */
	private static String showBanner(ViewGroup master, int y, int x)
	{
		AdModule.showBannerAd(y, x, 0);
		idle();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) banner(master).getLayoutParams();
		int[] rules = p.getRules();
		return (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? "top" : rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? "bottom" : "" + p.topMargin)
				+ (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0 ? " left" : rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? " right"
						: rules[RelativeLayout.CENTER_HORIZONTAL] != 0 ? " centre" : "");
	}

	/** The layout holding the AdView, or null. */
	private static View banner(ViewGroup master)
	{
		// Returns the first child that is a ViewGroup whose own first child is an AdView.
		for (int i = 0; i < master.getChildCount(); i++)
		{
			View child = master.getChildAt(i);
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView) return child;
		}
		return null;
	}
}
