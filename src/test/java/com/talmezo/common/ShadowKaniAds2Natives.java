/*
 * Shadows KaniAds2's natives. The void ones record into NativeCalls, and the check for an already
 * downloaded ad answers from DOWNLOADED, which tests fill with the ad ids the game already has.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(KaniAds2.class)
public class ShadowKaniAds2Natives
{
	/** The ads the game already has. */
	public static final Set<Integer> DOWNLOADED = ConcurrentHashMap.newKeySet();

	@Implementation
	protected void adDataAcquired(int adId, String marketUrl, byte[] imageData, int imageDataLength)
	{
		// The image bytes are turned into a String with the platform charset so recorded calls
		// compare as text; the length is recorded as well.
		NativeCalls.record("adDataAcquired", adId, marketUrl, new String(imageData), imageDataLength);
	}

	@Implementation
	protected void showAdWithId(int adId) { NativeCalls.record("showAdWithId", adId); }

	@Implementation
	protected void clearCurrentlyVisibleAdList() { NativeCalls.record("clearCurrentlyVisibleAdList"); }

	/**
	 * An id that is not in the set reads as not yet downloaded.
	 */
	@Implementation
	protected boolean isAdWithIdAlreadyDownloaded(int adId) { return DOWNLOADED.contains(adId); }
}
