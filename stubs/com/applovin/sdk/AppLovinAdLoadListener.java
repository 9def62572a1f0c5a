// Stand-in for the AppLovin SDK's load listener: an ad arrives or the load fails with a code.
package com.applovin.sdk;

public interface AppLovinAdLoadListener
{
	public void adReceived(AppLovinAd ad);

	public void failedToReceiveAd(int errorCode);
}
