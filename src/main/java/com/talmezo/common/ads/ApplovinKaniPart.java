/*
 * Adapts AppLovin interstitials to AdInterfaceKaniPart, acting as its own load and display
 * listener. mIsLoading tracks the single load in flight; a received ad is cached in
 * mLastReceivedAd, or shown at once if a show is pending and not cancelled. Each show of a cached
 * or received ad starts the next load. The fields are volatile so values written in SDK callbacks
 * are seen by other threads.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.AdModule;

public class ApplovinKaniPart implements
	AdInterfaceKaniPart,
	AppLovinAdDisplayListener,
	AppLovinAdLoadListener
{
	volatile AppLovinAd mLastReceivedAd;
	volatile boolean mAdCanceled = false;
	volatile boolean mIsLoading = false;
	public volatile boolean mTriedToShowAdButFailed = false;
	
	public ApplovinKaniPart()
	{
		Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, ApplovinKaniPart STARTING.");
		AppLovinSdk.getInstance( AdModule.mMainActivity ).initializeSdk();
		loadAdImpl();
	}
	
	public String getAdName()
	{
		return "applovin";
	}
	
	public void cancelAd()
	{
		mAdCanceled = true;
	}
	
	private void loadAdImpl()
	{
		// Clearing the cache first keeps an ad from being shown twice; a cached ad not yet shown
		// is dropped.
		mLastReceivedAd = null;
		mIsLoading = true;
		AppLovinSdk.getInstance( AdModule.mMainActivity ).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
		Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, loadAd AAAA");
	}
	
	private void showAdImpl(AppLovinAd loadedAd)
	{
		Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showAdImpl, has AD ALREADY!");
		mTriedToShowAdButFailed = false;
		AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( AdModule.mMainActivity ), AdModule.mMainActivity );
    	interstitialAd.setAdDisplayListener( this );
    	interstitialAd.showAndRender( loadedAd );
    	// Preloads the next ad right after showing this one.
    	loadAdImpl();
	}
	
	public void showFullScreenAd()
	{
		mAdCanceled = false;
		
		// A cached ad is used before asking the SDK for a ready one.
		if ( mLastReceivedAd != null )
		{
			Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showFullScreenAd, has ad");
			showAdImpl( mLastReceivedAd );
			return;
		}
		
		// With no cached ad, an ad the SDK reports ready is shown directly; its display and close
		// reach this part's listener as for a cached ad.
		if ( AppLovinInterstitialAd.isAdReadyToDisplay( AdModule.mMainActivity ))
		{
			Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. showFullScreenAd HAXXOR SHOW READY");
			AppLovinInterstitialAdDialog readyAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( AdModule.mMainActivity ), AdModule.mMainActivity );
			readyAd.setAdDisplayListener( this );
			readyAd.show();
		} else {
			Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showFullScreenAd, doesnt have ad, isLoading: " + mIsLoading);
    		mTriedToShowAdButFailed = true;
    		// Skips a second load while one is in flight; the pending flag lets adReceived show
    		// the result.
    		if ( !mIsLoading ) {
    			loadAdImpl();
    		}
		}
	}
	
	public void adReceived(AppLovinAd ad)
	{
		mIsLoading = false;
		
		// A pending show is fulfilled at once unless this part or AdModule cancelled it; otherwise
		// the ad waits for the next showFullScreenAd.
		if ( !AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed )
		{
			Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adReceived SHOW AD IMMEDIATELY!");			
			showAdImpl( ad );
			mLastReceivedAd = null;
		} else {
			Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adReceived SAVE AD ONLY!");			
			mLastReceivedAd = ad;
		}
	}
	
	public void failedToReceiveAd(int errorCode)
	{
		mIsLoading = false;
		Log.d("ADMODULE-APPLOVIN", "ADMODULE::Applovin failedToReceive:" + errorCode);
		// No retry here: mIsLoading is now false, so the next showFullScreenAd starts a new load.
		mLastReceivedAd = null;
		AdModule.adFailedToLoadStatic( this );
	}
	
	public void adDisplayed(AppLovinAd ad)
	{
		Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adDisplayed");
		AdModule.onAdDisplayed();
	}
	
	public void adHidden(AppLovinAd ad)
	{
		Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adHidden");
		AdModule.onAdClosed();
	}

    @Override
    public void resumeAfterStop(Activity act) {
    }

    @Override
    public void stop() {
        // The pending flag is left set, but the cancel blocks adReceived from showing until
        // showFullScreenAd clears it.
        mAdCanceled = true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd() {
      // nop
    }
}
