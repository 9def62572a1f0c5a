// Stand-in for the AdColony SDK's ad: after an attempt it tells whether the ad was shown to its
// end or cancelled by the player.
package com.jirbo.adcolony;

public class AdColonyAd
{
	boolean mShown = false;
	boolean mCanceled = false;

	public boolean shown()
	{
		return mShown;
	}

	public boolean canceled()
	{
		return mCanceled;
	}
}
