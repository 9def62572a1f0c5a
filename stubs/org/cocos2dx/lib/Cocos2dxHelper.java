// Stand-in for the Cocos2d-x engine's Java helper: the engine's activity calls init, and the game's
// settings live in that activity's preferences file.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper
{
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";
	private static Activity sActivity = null;

	public static void init(Activity activity)
	{
		sActivity = activity;
	}

	public static SharedPreferences getSharedPreferences()
	{
		return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
