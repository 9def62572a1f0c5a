// Stand-in for the Pokkt SDK's configuration: the settings a game passes to PokktManager.
package com.app.pokktsdk;

import com.app.pokktsdk.enums.PokktIntegrationType;

public class PokktConfig
{
	String mSecurityKey, mApplicationId, mScreenName, mThirdPartyUserId;
	PokktIntegrationType mIntegrationType;
	boolean mAutoCacheVideo, mSkipEnabled, mIncentivised, mBackButtonDisabled;
	int mDefaultSkipTime, mRetryDuration;

	public void setSecurityKey(String securityKey)
	{
		mSecurityKey = securityKey;
	}

	public void setApplicationId(String applicationId)
	{
		mApplicationId = applicationId;
	}

	public void setIntegrationType(PokktIntegrationType integrationType)
	{
		mIntegrationType = integrationType;
	}

	public void setAutoCacheVideo(boolean autoCacheVideo)
	{
		mAutoCacheVideo = autoCacheVideo;
	}

	public boolean isAutoCacheVideo()
	{
		return mAutoCacheVideo;
	}

	public void setSkipEnabled(boolean skipEnabled)
	{
		mSkipEnabled = skipEnabled;
	}

	public void setDefaultSkipTime(int defaultSkipTime)
	{
		mDefaultSkipTime = defaultSkipTime;
	}

	public void setIncentivised(boolean incentivised)
	{
		mIncentivised = incentivised;
	}

	public void setScreenName(String screenName)
	{
		mScreenName = screenName;
	}

	public void setBackButtonDisabled(boolean backButtonDisabled)
	{
		mBackButtonDisabled = backButtonDisabled;
	}

	public void setRetryDuration(int retryDuration)
	{
		mRetryDuration = retryDuration;
	}

	public void setThirdPartyUserId(String thirdPartyUserId)
	{
		mThirdPartyUserId = thirdPartyUserId;
	}
}
