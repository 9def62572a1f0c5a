// Stand-in for the AppLovin SDK's ad service: it loads the next ad and answers on the main
// looper, and keeps the last loaded ad as the one ready to display until it is shown.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService
{
	public static final int NO_FILL = 204;

	private AppLovinAd mReadyAd = null;

	public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (AppLovinSdk.failNextLoad)
				{
					AppLovinSdk.failNextLoad = false;
					listener.failedToReceiveAd(NO_FILL);
					return;
				}
				mReadyAd = new AppLovinAd(size);
				listener.adReceived(mReadyAd);
			}
		});
	}

	public AppLovinAd getReadyAd()
	{
		return mReadyAd != null && !mReadyAd.mDisplayed ? mReadyAd : null;
	}
}
