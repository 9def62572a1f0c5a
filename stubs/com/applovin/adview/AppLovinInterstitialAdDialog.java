// Stand-in for the AppLovin SDK's interstitial dialog: it displays an ad, which the player then
// closes, telling its display listener on the main looper.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog
{
	private final AppLovinSdk mSdk;
	private AppLovinAdDisplayListener mDisplayListener = null;

	AppLovinInterstitialAdDialog(AppLovinSdk sdk, Activity activity)
	{
		mSdk = sdk;
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener)
	{
		mDisplayListener = listener;
	}

	/**
	 * Shows the ad the SDK holds ready, if there is one.
	 */
	public void show()
	{
		AppLovinAd ad = mSdk.getAdService().getReadyAd();
		if (ad != null)
		{
			showAndRender(ad);
		}
	}

	public void showAndRender(final AppLovinAd ad)
	{
		ad.markDisplayed();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (mDisplayListener != null)
				{
					mDisplayListener.adDisplayed(ad);
					mDisplayListener.adHidden(ad);
				}
			}
		});
	}
}
