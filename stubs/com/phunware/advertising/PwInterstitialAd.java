// Stand-in for the Phunware advertising SDK's static interstitial, with its listener.
package com.phunware.advertising;

/**
 * Passes the base class's load, fail and close results to the listener, which has to be set before
 * load or show.
 */
public class PwInterstitialAd extends PwFullscreenAd
{
	public interface PwInterstitialAdListener
	{
		public void interstitialDidLoad(PwInterstitialAd ad);

		public void interstitialDidFail(PwInterstitialAd ad, String error);

		public void interstitialDidClose(PwInterstitialAd ad);

		public void interstitialActionWillLeaveApplication(PwInterstitialAd ad);
	}

	private PwInterstitialAdListener mListener = null;

	PwInterstitialAd(PwAdRequest request)
	{
		super(request);
	}

	public void setListener(PwInterstitialAdListener listener)
	{
		mListener = listener;
	}

	void didLoad()
	{
		mListener.interstitialDidLoad(this);
	}

	void didFail(String error)
	{
		mListener.interstitialDidFail(this, error);
	}

	void didClose()
	{
		mListener.interstitialDidClose(this);
	}
}
