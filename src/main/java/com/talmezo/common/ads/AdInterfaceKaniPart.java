/*
 * Lets a driver show, cancel and stop one network's fullscreen and rewarded ads, and pass on the
 * activity's pause, resume and restart.
 */
package com.talmezo.common.ads;

import android.app.Activity;

/**
 * One fullscreen ad network as AdModule drives it.
 */
public interface AdInterfaceKaniPart
{
	public String getAdName();

	public void showFullScreenAd();

	public void cancelAd();

	public void stop();

	public void resumeAfterStop(Activity act);

	public void onPause();

	public void onResume(Activity act);

	public boolean isRewardedAdAvailable();

	public void showRewardedAd();
}
