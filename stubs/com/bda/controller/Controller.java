// Stand-in for the MOGA Controller API's Controller: the game pad service that a game binds with init,
// pauses and resumes with its activity and leaves with exit. No pad is attached here.
package com.bda.controller;

import android.content.Context;

public class Controller
{
	public final Context mContext;
	public boolean mInitialized = false;
	public boolean mPaused = false;
	public boolean mExited = false;

	private Controller(Context context)
	{
		mContext = context;
	}

	public static Controller getInstance(Context context)
	{
		return new Controller(context);
	}

	public boolean init()
	{
		mInitialized = !mExited;
		return mInitialized;
	}

	public void onPause()
	{
		mPaused = true;
	}

	public void onResume()
	{
		mPaused = false;
	}

	public void exit()
	{
		mInitialized = false;
		mExited = true;
	}
}
