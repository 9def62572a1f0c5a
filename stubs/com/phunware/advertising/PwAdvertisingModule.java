// Stand-in for the Phunware advertising SDK's module: it builds ad requests for a zone and the
// static and video interstitials that load them.
package com.phunware.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PwAdvertisingModule
{
	// Test switch: the next interstitial load (static or video) fails.
	public static boolean failNextLoad = false;

	private static PwAdvertisingModule sInstance = null;

	public static PwAdvertisingModule get()
	{
		if (sInstance == null)
		{
			sInstance = new PwAdvertisingModule();
		}
		return sInstance;
	}

	public PwAdRequest.Builder getAdRequestBuilder(String zoneId)
	{
		return new PwAdRequest.Builder(zoneId);
	}

	public PwInterstitialAd getInterstitialAd(Context context, PwAdRequest request)
	{
		return new PwInterstitialAd(request);
	}

	public PwVideoInterstitialAd getVideoInterstitialAd(Context context, PwAdRequest request)
	{
		return new PwVideoInterstitialAd(request);
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
