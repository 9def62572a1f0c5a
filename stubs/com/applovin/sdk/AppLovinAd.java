// Stand-in for the AppLovin SDK's loaded ad: an ad of one size, displayed at most once.
package com.applovin.sdk;

public class AppLovinAd
{
	final AppLovinAdSize mSize;
	boolean mDisplayed = false;

	AppLovinAd(AppLovinAdSize size)
	{
		mSize = size;
	}

	public void markDisplayed()
	{
		mDisplayed = true;
	}
}
