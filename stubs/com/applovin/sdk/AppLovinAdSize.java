// Stand-in for the AppLovin SDK's ad sizes: only the interstitial one is used.
package com.applovin.sdk;

public class AppLovinAdSize
{
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTERSTITIAL");

	private final String mLabel;

	private AppLovinAdSize(String label)
	{
		mLabel = label;
	}

	@Override
	public String toString()
	{
		return mLabel;
	}
}
