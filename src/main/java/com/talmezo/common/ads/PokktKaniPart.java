/*
 * Sets up the Pokkt SDK for skippable, non-incentivised, auto-cached video ads and serves them as
 * a fullscreen ad source for AdModule. The constructor fills in the config, registers a
 * PokktVideoDelegate and starts the SDK. The delegate routes download results back to the instance
 * created last. showFullScreenAd plays a cached video if one is available; otherwise it records
 * the request, and onDownloadCompleted plays it if nothing cancelled it in the meantime.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.talmezo.common.AdModule;

public class PokktKaniPart implements AdInterfaceKaniPart {
    /**
     * The delegate reads this to reach the current instance; each new instance replaces the
     * previous one.
     */
    public static volatile PokktKaniPart mLastCreatedPokkt = null;

    /**
     * Read only once, in the constructor, so these must be assigned before an instance is created.
     */
    public static String SECURITY_KEY = "YOUR_POKKT_SECURITY_KEY";
    public static String APPLICATION_ID = "YOUR_POKKT_APPLICATION_ID";
    volatile boolean mAdCanceled = false;
    volatile boolean mIsLoading = false;
    public volatile boolean mTriedToShowAdButFailed = false;
    PokktConfig pokktConfig = new PokktConfig();

    public PokktKaniPart()
    {
        Log.d("ADMODULE-POKKT", "#ADMODULE::POKKT, STARTING.");
        mLastCreatedPokkt = this;

        pokktConfig.setSecurityKey(SECURITY_KEY);
        pokktConfig.setApplicationId(APPLICATION_ID);
        pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_VIDEO_ONLY);
        pokktConfig.setAutoCacheVideo(true);
        pokktConfig.setSkipEnabled(true);
        pokktConfig.setDefaultSkipTime(5);
        pokktConfig.setIncentivised(false);
        pokktConfig.setScreenName("Bomber Friends Ad");
        pokktConfig.setBackButtonDisabled(true);
        pokktConfig.setRetryDuration(100);
        pokktConfig.setThirdPartyUserId("123456");

        PokktManager.setDebug(AdModule.mMainActivity, false);

        // The delegate is registered before initPokkt, so it is in place when the SDK begins
        // caching.
        PokktManager.setVideoCampaignDelegate(new PokktVideoDelegate());
        PokktManager.initPokkt(AdModule.mMainActivity, pokktConfig);
        pokktConfig.isAutoCacheVideo();
        // Cleared by either download callback; it is used only in the log output of
        // showFullScreenAd.
        mIsLoading = true;

        loadAdImpl();
    }


    private void loadAdImpl()
    {
    }


    public void onDownloadCompleted(float adDropId) {
        mIsLoading = false;
        // A pending show is played only if neither AdModule nor cancelAd has cancelled it;
        // otherwise the cached video waits for the next showFullScreenAd.
        if (!AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed) {
            Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. adReceived SHOW AD IMMEDIATELY!");
            showFullScreenAd();
        } else {
            Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. adReceived SAVE AD ONLY!");
        }
    }

    public void onDownloadFailed(String errCause) {
        mIsLoading = false;
        Log.d("ADMODULE-POKKT", "ADMODULE::POKKT failedToReceive:" + errCause);
        // The failure is passed on so AdModule can react to this source failing.
        AdModule.adFailedToLoadStatic(this);
    }

    @Override
    public String getAdName() {
        return "pokkt";
    }

    @Override
    public void cancelAd() {
        mAdCanceled = true;
    }

    @Override
    public void showFullScreenAd() {
        // A new show request clears any earlier cancel.
        mAdCanceled = false;

        if (PokktManager.isVideoAvailable())
        {
            Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. showFullScreenAd SHOW AND VIDEO READY");
            mTriedToShowAdButFailed = false;
            PokktManager.playVideoCampaign(AdModule.mMainActivity, pokktConfig);
        } else {
            Log.d("ADMODULE-POKKT", "#ADMODULE::POKKT, showFullScreenAd, doesnt have ad, isLoading: " + mIsLoading);
            mTriedToShowAdButFailed = true;
        }
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void resumeAfterStop(Activity act) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume(Activity act) {
    }
}
