/*
 * Shadows KaniAdsOriginal's two natives, so that acquired ad data, with its image bytes as text,
 * and the do-not-show notice are recorded in NativeCalls instead of reaching the game's C++.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KaniAdsOriginal.class)
public class ShadowKaniAdsOriginalNatives
{
	@Implementation
	protected void adDataAcquired(int adId, String marketUrl, byte[] imageData, int imageDataLength)
	{
		NativeCalls.record("adDataAcquired", adId, marketUrl, new String(imageData), imageDataLength);
	}

	@Implementation
	protected void doNotShowAds() { NativeCalls.record("doNotShowAds"); }
}
