// Stand-in for the AdColony SDK's entry point: configure loads one video ad per zone, and each
// availability change is told to the listeners on the main looper.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony
{
	// Test switches: the next zone load fails; the player cancels the next ad shown.
	public static boolean failNextLoad = false;
	public static boolean cancelNextAd = false;

	static Activity sActivity = null;
	static boolean sPaused = false;
	static final Map<String, Boolean> sReadyZones = new HashMap<String, Boolean>();
	static final List<AdColonyAdAvailabilityListener> sListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		sActivity = activity;
		sReadyZones.clear();
		sListeners.clear();
		for (String zoneId : zoneIds)
		{
			loadZone(zoneId);
		}
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		sListeners.add(listener);
	}

	public static void pause()
	{
		sPaused = true;
	}

	public static void resume(Activity activity)
	{
		sActivity = activity;
		sPaused = false;
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	static boolean isZoneReady(String zoneId)
	{
		return Boolean.TRUE.equals(sReadyZones.get(zoneId));
	}

	static void loadZone(final String zoneId)
	{
		sReadyZones.put(zoneId, false);
		post(new Runnable()
		{
			public void run()
			{
				if (failNextLoad)
				{
					failNextLoad = false;
					return;
				}
				setZoneReady(zoneId, true);
			}
		});
	}

	static void setZoneReady(String zoneId, boolean ready)
	{
		sReadyZones.put(zoneId, ready);
		for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(sListeners))
		{
			listener.onAdColonyAdAvailabilityChange(ready, zoneId);
		}
	}
}
