// Stand-in for the AppLovin SDK's display listener: an ad is displayed, then hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener
{
	public void adDisplayed(AppLovinAd ad);

	public void adHidden(AppLovinAd ad);
}
