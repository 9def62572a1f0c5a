// Stand-in for the Tapjoy SDK's placement: a named place whose content is requested while
// connected, then shown once (the player closes it), telling its listener on the main looper.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	private final String mName;
	private final TJPlacementListener mListener;
	private boolean mContentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener)
	{
		mName = name;
		mListener = listener;
	}

	public void requestContent()
	{
		mContentReady = false;
		Tapjoy.post(new Runnable()
		{
			public void run()
			{
				if (!Tapjoy.isConnected())
				{
					mListener.onRequestFailure(TJPlacement.this, new TJError(0, "not connected"));
					return;
				}
				if (Tapjoy.failNextLoad)
				{
					Tapjoy.failNextLoad = false;
					mListener.onRequestFailure(TJPlacement.this, new TJError(0, "no content for " + mName));
					return;
				}
				mListener.onRequestSuccess(TJPlacement.this);
				mContentReady = true;
				mListener.onContentReady(TJPlacement.this);
			}
		});
	}

	public boolean isContentReady()
	{
		return mContentReady;
	}

	public void showContent()
	{
		if (!mContentReady)
		{
			return;
		}
		mContentReady = false;
		Tapjoy.post(new Runnable()
		{
			public void run()
			{
				mListener.onContentShow(TJPlacement.this);
				mListener.onContentDismiss(TJPlacement.this);
			}
		});
	}
}
