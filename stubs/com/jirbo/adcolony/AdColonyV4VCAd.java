// Stand-in for the AdColony SDK's rewarded (V4VC) video ad: a video ad whose zone counts the
// views it can give now.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyVideoAd
{
	public AdColonyV4VCAd(String zoneId)
	{
		super(zoneId);
	}

	public int getAvailableViews()
	{
		return isReady() ? 1 : 0;
	}
}
