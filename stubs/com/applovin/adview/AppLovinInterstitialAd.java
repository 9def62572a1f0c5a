// Stand-in for the AppLovin SDK's interstitial entry points: a dialog, and the static ready check
// for the ad the SDK holds ready.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd
{
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity)
	{
		return new AppLovinInterstitialAdDialog(sdk, activity);
	}

	public static boolean isAdReadyToDisplay(Activity activity)
	{
		return AppLovinSdk.getInstance(activity).getAdService().getReadyAd() != null;
	}
}
