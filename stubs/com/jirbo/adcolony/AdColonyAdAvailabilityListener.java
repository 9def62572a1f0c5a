// Stand-in for the AdColony SDK's availability listener: told when a zone gets or loses an ad.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
