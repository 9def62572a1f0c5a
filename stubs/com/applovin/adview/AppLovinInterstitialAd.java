// Stand-in for the AppLovin SDK's interstitial entry points: a dialog for a given ad, and the
// static ready check and show for the ad the SDK holds ready.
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

	public static void show(Activity activity)
	{
		if (isAdReadyToDisplay(activity))
		{
			create(AppLovinSdk.getInstance(activity), activity).showAndRender(AppLovinSdk.getInstance(activity).getAdService().getReadyAd());
		}
	}
}
