/*
 * Makes every availability check return ConnectionResult.SUCCESS whatever the context, so the Play
 * Games sign-in paths run under Robolectric.
 */
package com.talmezo.example;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device that has Play services.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil
{
	@Implementation
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}
