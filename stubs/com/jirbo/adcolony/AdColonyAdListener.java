// Stand-in for the AdColony SDK's ad listener: an ad starts, then its attempt finishes.
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
	public void onAdColonyAdStarted(AdColonyAd ad);

	public void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
