// Stand-in for the AppLovin SDK's entry point: one SDK per application, with its ad service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
	// Test switch: the next ad load fails with no fill.
	public static boolean failNextLoad = false;

	private static AppLovinSdk sInstance = null;
	private static Context sApplication = null;

	private final AppLovinAdService mAdService = new AppLovinAdService();
	private boolean mInitialized = false;

	public static AppLovinSdk getInstance(Context context)
	{
		if (sInstance == null || sApplication != context.getApplicationContext())
		{
			sInstance = new AppLovinSdk();
			sApplication = context.getApplicationContext();
		}
		return sInstance;
	}

	public void initializeSdk()
	{
		mInitialized = true;
	}

	public AppLovinAdService getAdService()
	{
		return mAdService;
	}
}
