// Stand-in for Play Games' Achievements API: the server keeps the unlocked achievements and the steps
// added to incremental ones, and the achievements screen is an intent to start for a result.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.HashSet;

public class Achievements
{
	public final HashSet<String> mUnlocked = new HashSet<String>();
	/**
	 * The steps added so far to each incremental achievement, by achievement id.
	 */
	public final HashMap<String, Integer> mSteps = new HashMap<String, Integer>();

	public void unlock(GoogleApiClient client, String id)
	{
		Games.checkConnected(client);
		mUnlocked.add(id);
	}

	public void increment(GoogleApiClient client, String id, int numSteps)
	{
		Games.checkConnected(client);
		Integer steps = mSteps.get(id);
		mSteps.put(id, (steps == null ? 0 : steps) + numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
