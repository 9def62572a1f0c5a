// Stand-in for the AdColony SDK's video ad: it plays its zone's loaded ad, which the player
// watches and closes (or cancels, when AdColony.cancelNextAd is set), and the zone loads again.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
	final String mZoneId;
	AdColonyAdListener mListener = null;

	public AdColonyVideoAd(String zoneId)
	{
		mZoneId = zoneId;
	}

	public AdColonyVideoAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public boolean isReady()
	{
		return AdColony.isZoneReady(mZoneId);
	}

	public void show()
	{
		final boolean ready = isReady();
		if (ready)
		{
			AdColony.setZoneReady(mZoneId, false);
		}
		AdColony.post(new Runnable()
		{
			public void run()
			{
				if (ready && mListener != null)
				{
					mListener.onAdColonyAdStarted(AdColonyVideoAd.this);
				}
				if (ready)
				{
					mCanceled = AdColony.cancelNextAd;
					mShown = !mCanceled;
					AdColony.cancelNextAd = false;
					AdColony.loadZone(mZoneId);
				}
				if (mListener != null)
				{
					mListener.onAdColonyAdAttemptFinished(AdColonyVideoAd.this);
				}
			}
		});
	}
}
