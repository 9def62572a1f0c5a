// Stand-in for the Phunware advertising SDK's common interstitial behaviour: an ad for a zone
// loads, then shows once (the player closes it), each result told on the main looper.
package com.phunware.advertising;

abstract class PwFullscreenAd
{
	final PwAdRequest mRequest;
	private boolean mLoaded = false;

	PwFullscreenAd(PwAdRequest request)
	{
		mRequest = request;
	}

	abstract void didLoad();

	abstract void didFail(String error);

	abstract void didClose();

	public void load()
	{
		PwAdvertisingModule.post(new Runnable()
		{
			public void run()
			{
				mLoaded = !PwAdvertisingModule.failNextLoad;
				PwAdvertisingModule.failNextLoad = false;
				if (mLoaded)
				{
					didLoad();
				}
				else
				{
					didFail("no ad for zone " + mRequest.mZoneId);
				}
			}
		});
	}

	public void show()
	{
		final boolean loaded = mLoaded;
		mLoaded = false;
		PwAdvertisingModule.post(new Runnable()
		{
			public void run()
			{
				if (loaded)
				{
					didClose();
				}
				else
				{
					didFail("not loaded");
				}
			}
		});
	}
}
