// Stand-in for the Phunware advertising SDK's video interstitial, with its listener.
package com.phunware.advertising;

/**
 * Keeps one listener, set by setListener, and passes load, failure and close events straight to
 * it.
 */
public class PwVideoInterstitialAd extends PwFullscreenAd
{
	public interface PwVideoInterstitialAdListener
	{
		public void videoInterstitialDidLoad(PwVideoInterstitialAd ad);

		public void videoInterstitialDidFail(PwVideoInterstitialAd ad, String error);

		public void videoInterstitialDidClose(PwVideoInterstitialAd ad);

		public void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd ad);
	}

	private PwVideoInterstitialAdListener mListener = null;

	PwVideoInterstitialAd(PwAdRequest request)
	{
		super(request);
	}

	public void setListener(PwVideoInterstitialAdListener listener)
	{
		mListener = listener;
	}

	void didLoad()
	{
		mListener.videoInterstitialDidLoad(this);
	}

	void didFail(String error)
	{
		mListener.videoInterstitialDidFail(this, error);
	}

	void didClose()
	{
		mListener.videoInterstitialDidClose(this);
	}
}
