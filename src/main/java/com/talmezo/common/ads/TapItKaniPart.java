/*
 * showFullScreenAd shows a held static ad first and the held video ad only when no static ad is
 * held. If neither is held, it records the request so that the next load callback shows its ad
 * right away. Both requests share one loading flag and one pending flag, and either request can
 * report a failure to AdModule.
 */
package com.talmezo.common.ads;

import android.app.Activity;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.phunware.advertising.PwAdRequest;
import com.phunware.advertising.PwAdvertisingModule;
import com.phunware.advertising.PwInterstitialAd;
import com.phunware.advertising.PwVideoInterstitialAd;

/**
 * Phunware-SDK fullscreen ad part. It loads a static and a video ad and holds at most one of each.
 * A load starts at construction and after every show.
 */
public class TapItKaniPart implements AdInterfaceKaniPart, PwInterstitialAd.PwInterstitialAdListener, PwVideoInterstitialAd.PwVideoInterstitialAdListener {
    /**
     * Read on every load, so they must be assigned before the first instance is created.
     */
    public static String TAPIT_INTERSTITIAL_ID = "";
    public static String TAPIT_INTERSTITIAL_ID_VIDEO = "";
    /**
     * Null until a load callback stores an ad; each new load clears both fields.
     */
    PwInterstitialAd mLastReceivedAd;
    PwVideoInterstitialAd mLastReceivedVideoAd;
    boolean mAdCanceled = false;
    /**
     * Shared by both requests, so the first callback to return clears it while the other request
     * may still be loading.
     */
    boolean mIsLoading = false;
    /**
     * Cleared inside showAdImpl and showAdImplVideo, so only one of the two load callbacks shows
     * an ad for a single request.
     */
    public boolean mTriedToShowAdButFailed = false;


    public TapItKaniPart()
	{
        loadNewAdImpl();
    }

    @Override
    public String getAdName()
    {
        return "tapit";
    }


    @Override
    public void cancelAd() {
        mAdCanceled = true;
    }

    @Override
    public void showFullScreenAd()
    {
        mAdCanceled = false;
        if (mLastReceivedAd != null)
        {
            System.out.println("#ADMODULE::Pw, showFullScreenAd, has ad");
            // The loadNewAdImpl that follows clears both fields, so a held video that was not
            // shown is dropped and requested again along with a new static ad.
            showAdImpl(mLastReceivedAd);

            System.out.println("#ADMODULE::Pw, showFullScreenAd, ad show called.");

            //start to load new ad
            loadNewAdImpl();
            System.out.println("#ADMODULE::Pw, showFullScreenAd, ad loading started.");
        }
        else
        if (mLastReceivedVideoAd != null)
        {
            System.out.println("#ADMODULE::Pw, showFullScreenAd, has ad");
            showAdImplVideo(mLastReceivedVideoAd);

            System.out.println("#ADMODULE::Pw, showFullScreenAd, ad show called.");

            //start to load new ad
            loadNewAdImpl();
            System.out.println("#ADMODULE::Pw, showFullScreenAd, ad loading started.");
        }
        else
        {
            System.out.println("#ADMODULE::Pw, showFullScreenAd, doesnt have ad");
            mTriedToShowAdButFailed = true;

            // Avoids a second pair of requests while one is in flight; the pending flag makes the
            // load callback show the ad.
            if (!mIsLoading)
                loadNewAdImpl();
        }
    }

    private void showAdImpl(PwInterstitialAd ad)
    {
        System.out.println("ADMODULE::Pw. adDisplayed");
        try
        {
            // onAdDisplayed runs before ad.show(), so it is reported even if show() throws; the
            // exception is caught, logged and shown as a toast.
            AdModule.onAdDisplayed();

            mTriedToShowAdButFailed = false;
            ad.show();
        }
        catch (Exception e)
        {
            System.out.println("ADMODULE::Pw. EXCEPTION");
            e.printStackTrace();
            Common.makeToast("ADMODULE::Pw. EXCEPTION");
        }
    }

    private void showAdImplVideo(PwVideoInterstitialAd ad)
    {
        System.out.println("ADMODULE::Pw. adDisplayed");
        try
        {
            AdModule.onAdDisplayed();

            mTriedToShowAdButFailed = false;
            ad.show();
        }
        catch (Exception e)
        {
            System.out.println("ADMODULE::Pw. EXCEPTION");
            e.printStackTrace();
            Common.makeToast("ADMODULE::Pw. EXCEPTION");
        }
    }

    private void loadNewAdImpl()
    {
        // Clearing first means showFullScreenAd finds no ad until a callback stores a new one.
        mLastReceivedAd = null;
        mLastReceivedVideoAd = null;


        mIsLoading = true;
        PwAdvertisingModule pw = PwAdvertisingModule.get();
        PwAdRequest.Builder builder = pw.getAdRequestBuilder(TAPIT_INTERSTITIAL_ID);
        PwAdRequest request = builder.getPwAdRequest();

        PwInterstitialAd interstitialAd = PwAdvertisingModule.get().getInterstitialAd(AdModule.mMainActivity, request);
        // The listener is set before load() so that the load and close callbacks reach this
        // object.
        interstitialAd.setListener(this);


        interstitialAd.load();

        PwVideoInterstitialAd videoInterstitialAd = pw.getVideoInterstitialAd(AdModule.mMainActivity, pw.getAdRequestBuilder(TAPIT_INTERSTITIAL_ID_VIDEO).getPwAdRequest());
        videoInterstitialAd.setListener(this);
        videoInterstitialAd.load();
    }


    @Override
    public void resumeAfterStop(Activity act) {
    }

    @Override
    public void stop() {
        // With the flag set, ads that load later are stored rather than shown; the next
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
    }

    @Override
    public void interstitialActionWillLeaveApplication(PwInterstitialAd interstitial)
    {
    }


    //After the interstitial is closed, this will be called. The interstitial ad instance
    //is no longer any good after this has been called.
    @Override
    public void interstitialDidClose(PwInterstitialAd interstitial)
    {
        System.out.println("ADMODULE::TAPIT. adHidden");
        AdModule.onAdClosed();
    }

    //If an interstitial ad has failed to load or display, this will be called.
    @Override
    public void interstitialDidFail(PwInterstitialAd interstitial, String error)
    {
        // Each of the two requests reports its own failure, so one load can lead to two reports to
        // AdModule.
        mIsLoading = false;

        System.out.println("ADMODULE::TAPIT interstitialDidFail:"+error);
        AdModule.adFailedToLoadStatic(this);
    }

    //When an interstitial ad loads, this will be called. If a show was requested while
    //loading, the ad is shown right away, otherwise it is kept for later.
    @Override
    public void interstitialDidLoad(PwInterstitialAd ad)
    {
        mIsLoading = false;

        if (AdModule.mFullscreenAdCanceled != true && mAdCanceled != true && mTriedToShowAdButFailed)
        {
            showAdImpl(ad);
            // The shown ad is not kept, so it cannot be shown a second time.
            mLastReceivedAd  = null;
        }
        else
        {
            mLastReceivedAd = ad;
        }
    }





    @Override
    public void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd videoAd) {

    }

    @Override
    public void videoInterstitialDidClose(PwVideoInterstitialAd videoAd) {

        System.out.println("ADMODULE::TAPIT. adHiddenVide");
        AdModule.onAdClosed();
    }

    @Override
    public void videoInterstitialDidFail(PwVideoInterstitialAd videoAd, String error) {

        mIsLoading = false;

        System.out.println("ADMODULE::TAPIT interstitialDidFailVideo:"+error);
        AdModule.adFailedToLoadStatic(this);
    }

    @Override
    public void videoInterstitialDidLoad(PwVideoInterstitialAd ad) {
        mIsLoading = false;

        // Example: with a request pending, if the video loads first it is shown and the flag is
        // cleared; the static ad that loads afterwards is then only stored.
        if (AdModule.mFullscreenAdCanceled != true && mAdCanceled != true && mTriedToShowAdButFailed)
        {
            showAdImplVideo(ad);
            mLastReceivedVideoAd  = null;
        }
        else
        {
            mLastReceivedVideoAd = ad;
        }
    }
}
