/*
 * Adapts a Google Mobile Ads interstitial to AdInterfaceKaniPart, with this object as its own
 * AdListener. An ad loads at construction and again after each close. A show when nothing is
 * loaded marks a pending request, which onAdLoaded fulfils unless it was cancelled here or in
 * AdModule. Pause, resume and rewarded calls do nothing.
 */
package com.talmezo.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmezo.common.AdModule;

public class AdMobInterstitialsAdsKaniPart extends AdListener implements AdInterfaceKaniPart {
    
    /**
     * Must be set before construction, since the constructor hands it to the interstitial.
     */
    public static String ADMOB_AD_UNIT_ID = null;
    
    private InterstitialAd interstitial;
    public boolean mTriedToShowAdButFailed = false;    
    boolean mAdCanceled = false;

    public AdMobInterstitialsAdsKaniPart() {
        interstitial = new InterstitialAd( AdModule.mMainActivity );
        interstitial.setAdUnitId( ADMOB_AD_UNIT_ID );
        
        interstitial.setAdListener(this);
        
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        if ( interstitial != null ) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialRequest);
        }
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public String getAdName() {
        return "admob";
    }

    @Override
    public void resumeAfterStop(Activity act) {
    }

    @Override
    public void cancelAd() {
        mAdCanceled = true;
    }

    @Override
    public void showFullScreenAd() {
        mAdCanceled = false;
        if ( interstitial != null && interstitial.isLoaded() ) {
            mTriedToShowAdButFailed = false;
            interstitial.show();
        } else {
            // A new load starts only when none is in progress, so repeated show calls don't stack
            // requests.
            if ( interstitial.isLoading() == false ) {
                requestNewInterstitial();
            }
            mTriedToShowAdButFailed = true;
        }
    }

    @Override
    public void onAdLoaded() {
        // showFullScreenAd clears mAdCanceled again and, the ad now being loaded, shows it and
        // clears the pending flag.
        if ( mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled && !mAdCanceled ) {
            showFullScreenAd();
        }
    }

    @Override
    public void onAdOpened() {
        AdModule.onAdDisplayed();
    }

    @Override
    public void onAdClosed() {
        AdModule.onAdClosed();

        // Preloads the next ad so the next show can be immediate.
        requestNewInterstitial();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The error code is not passed on, and the pending flag is left as it was.
        AdModule.adFailedToLoadStatic(this);
    }

    @Override
    public void stop() {
        // Cancels a pending show; an ad already loaded is kept for the next showFullScreenAd.
        mAdCanceled = true;
        mTriedToShowAdButFailed = false;
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd() {
    }
    
    
}
