/*
 * Receives the Pokkt SDK callbacks, records an analytics event for each stage, and tells AdModule
 * when a video is displayed or closed. Download results are forwarded to PokktKaniPart only when
 * its latest instance is AdModule's active part.
 */
package com.talmezo.common.ads;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;
import com.talmezo.common.AdModule;
import com.talmezo.common.KaniAnalytics;

public class PokktVideoDelegate implements VideoCampaignDelegate {
    @Override
    public void onDownloadCompleted(float cachedAdDropID) {
        // If another part is active, the instance does not react, so it cannot show or report a
        // failure in that part's place; the analytics event is sent either way.
        if (PokktKaniPart.mLastCreatedPokkt != null && PokktKaniPart.mLastCreatedPokkt == AdModule.getActiveKaniPart())
            PokktKaniPart.mLastCreatedPokkt.onDownloadCompleted(cachedAdDropID);
        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-downloaded", 1);
    }

    @Override
    public void onDownloadFailed(String errorMessage) {
        if (PokktKaniPart.mLastCreatedPokkt != null && PokktKaniPart.mLastCreatedPokkt == AdModule.getActiveKaniPart())
            PokktKaniPart.mLastCreatedPokkt.onDownloadFailed(errorMessage);
        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-downl-failed", 1);
    }

    @Override
    public void onVideoClosed(boolean backPress) {
        if (backPress) {
            KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-skipped-backbutton", 1);
        }
        // A close by back press, or by any other means, is reported to AdModule, so the next ad
        // flow can continue.
        AdModule.onAdClosed();
    }

    @Override
    public void onVideoCompleted() {
        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-completed", 1);
    }

    @Override
    public void onVideoDisplayed() {
        AdModule.onAdDisplayed();
        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-displayed", 1);
    }

    @Override
    public void onVideoGratified(VideoResponse videoResponse) {
    }

    @Override
    public void onVideoSkipped() {
        KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-skipped", 1);
    }
}
