/*
 * Adapts the AdColony SDK to the AdInterfaceKaniPart interface that AdModule drives. The static
 * IDs must be set before construction; interstitials come from the mainMenuID zone and rewarded
 * ads from REWARD_ZONE_ID when rewarded ads are enabled. A show that finds no ready ad sets
 * mTriedToShowAdButFailed, and the availability listener shows one later unless the request was
 * cancelled. Start and finish callbacks are passed to AdModule, and adStarted tells a finished
 * display apart from a failed attempt.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyKaniPart implements AdInterfaceKaniPart, AdColonyAdAvailabilityListener, AdColonyAdListener {
	
	private final String TAG = "Talmezo.AdColonyKaniPart";
    
    /**
     * When null at construction the SDK is not configured and no availability listener is
     * registered.
     */
    public static String ADCOLONY_AD_ID = null;
    public static String mainMenuID = "YOUR_ADCOLONY_ZONE_ID";
    public static String REWARD_ZONE_ID = null;
    
    boolean adStarted = false;
    boolean mAdCanceled = false;
    public boolean mTriedToShowAdButFailed = false;
    
    public AdColonyKaniPart() {
    	if ( ADCOLONY_AD_ID != null ) {
    	    String version = Common.getVersion();
    	    // For example, version "2.0" gives "version:2.0,store:google".
    	    String options = "version:"+version+",store:google";
    	    // The reward zone is registered only when rewarded ads are enabled and a zone ID is
    	    // set.
    	    if ( AdModule.REWARDED_ADS_ENABLED && REWARD_ZONE_ID != null ) {
                AdColony.configure( AdModule.mMainActivity, options, ADCOLONY_AD_ID, mainMenuID, REWARD_ZONE_ID );
            } else {
                AdColony.configure( AdModule.mMainActivity, options, ADCOLONY_AD_ID, mainMenuID );
            }
            
            AdColony.addAdAvailabilityListener(this);
    	}
    }

	@Override
	public void onPause() {
        AdColony.pause();
    }

	@Override
	public void onResume(Activity act) {
		AdColony.resume(act);
	}

	@Override
	public String getAdName() {
		return "adcolony";
	}

	@Override
	public void cancelAd() {
		// Only sets a flag: an ad already on screen stays open, but a deferred show is blocked.
		mAdCanceled = true;
	}

	@Override
	public void showFullScreenAd() {
		// Clears any earlier cancel so a deferred show can happen for this new request.
		mAdCanceled = false;
		// A new ad object is made on each call; isReady decides whether it can be shown now.
		AdColonyVideoAd ad = new AdColonyVideoAd( mainMenuID );
    	ad.withListener( this );
    	if ( ad.isReady() ) {
    	    Log.e(TAG, "ADCOLONY KANI showFullScreenAd, ad.show()" );
    	    ad.show();  
    	    mTriedToShowAdButFailed = false;
    	} else {
    	    mTriedToShowAdButFailed = true;
    	}
	}

    @Override
    public void onAdColonyAdAvailabilityChange(boolean avail, String id) {
    	// Shows a deferred ad only when an earlier show failed and neither this part nor AdModule
    	// has cancelled it since. The ad comes from the interstitial zone, whichever zone changed.
    	if ( mTriedToShowAdButFailed && avail && !AdModule.mFullscreenAdCanceled && !mAdCanceled ) {
    	    AdColonyVideoAd ad = new AdColonyVideoAd( mainMenuID );
    	    ad.withListener( this );
        	if ( ad.isReady() ) {
        	    Log.e(TAG, "ADCOLONY KANI onAdColonyAdAvailabilityChange, ad.show()");
        	    ad.show();           	    
        	    mTriedToShowAdButFailed = false;
        	}
    	}
    }

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {
	    // A finish without a start means the attempt failed, which is reported as a load failure;
	    // the rewarded ad uses its own listener, so only interstitials reach this method.
	    if ( !adStarted ) {
	        AdModule.adFailedToLoadStatic(this);
	    }

		if ( adStarted ) { 	      
		    Log.e(TAG, "ADCOLONY KANI onAdColonyAdAttemptFinished");
		    AdModule.onAdClosed();
		    
        	// Reset so the next attempt is judged on its own start callback.
        	adStarted = false;
		}	   
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd arg0) {
		Log.e(TAG, "ADCOLONY KANI onAdColonyAdStarted");
		AdModule.onAdDisplayed();
		adStarted = true;
	}

    @Override
    public void resumeAfterStop(Activity act) {
        // With rewarded ads enabled, stop and resumeAfterStop leave the SDK running; onPause and
        // onResume still pause and resume it.
        if ( !AdModule.REWARDED_ADS_ENABLED ) {
            onResume( act );
        }
    }

    @Override
    public void stop() {
        if ( !AdModule.REWARDED_ADS_ENABLED ) {
            onPause();
        }
        
        // Cancels any deferred show left over from a failed showFullScreenAd.
        mAdCanceled = true;
        mTriedToShowAdButFailed = false;
    }

    @Override
    public boolean isRewardedAdAvailable() {
        AdColonyV4VCAd rewardedAd = getRewardAd();
        // False when rewarded ads are disabled, no zone is set, the ad isn't ready or no views are
        // left.
        return ( rewardedAd != null && rewardedAd.isReady() && rewardedAd.getAvailableViews() > 0 );
    }

    private AdColonyV4VCAd getRewardAd() {
        if ( REWARD_ZONE_ID != null && AdModule.REWARDED_ADS_ENABLED ) {
            return new AdColonyV4VCAd( REWARD_ZONE_ID );
        }
        return null;
    }
    
    
    @Override
    public void showRewardedAd() {
        AdColonyV4VCAd rewardedAd = getRewardAd();
        if ( rewardedAd != null && rewardedAd.isReady() && rewardedAd.getAvailableViews() > 0) {     
            rewardedAd.withListener(new AdColonyAdListener() {
                @Override
                public void onAdColonyAdStarted(AdColonyAd ad) {                
                    AdModule.mAdModuleInstance.onAdDisplayed();
                }
                
                @Override
                public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                    // The close is reported before the result. A shown ad earns the reward;
                    // otherwise the code is 2 if the viewer cancelled and 1 for any other failure.
                    AdModule.mAdModuleInstance.onAdClosedNATIVE();

                    if ( ad != null && ad.shown() ) {
                        AdModule.mAdModuleInstance.rewardedAdWatchedSuccessfully();
                    } else  {   
                        int errorCode = 1;
                        if ( ad == null ) {
                            errorCode = 1;
                        } else if ( ad.canceled() ) {
                            errorCode = 2;
                        }
                        
                        AdModule.mAdModuleInstance.onRewardedAdFailedToShow( errorCode );
                    }
                }
            });
            rewardedAd.show();
        } else {
            // Code 1 is also used when no rewarded ad could be shown at all.
            AdModule.mAdModuleInstance.onRewardedAdFailedToShow( 1 );
        }
    }

}
