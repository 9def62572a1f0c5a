// Stand-in for Google's BaseGameUtils BaseGameActivity: a game's activity that owns a GameHelper,
// which signs the player in to Play Games and calls the activity back.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;

public abstract class BaseGameActivity extends Activity
{
	GameHelper mHelper = null;

	public GameHelper getGameHelper()
	{
		if (mHelper == null)
		{
			mHelper = new GameHelper(this);
		}
		return mHelper;
	}

	public GameHelper getGameHelperOrNullIfDoesntExist()
	{
		return mHelper;
	}

	public GoogleApiClient getApiClient()
	{
		return getGameHelper().getApiClient();
	}

	/**
	 * The invitation the activity was opened with, during the first sign-in after that; null otherwise.
	 */
	public Invitation getInvitation()
	{
		return getGameHelper().getInvitation();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (mHelper != null)
		{
			mHelper.onStart();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (mHelper != null)
		{
			mHelper.onStop();
		}
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
