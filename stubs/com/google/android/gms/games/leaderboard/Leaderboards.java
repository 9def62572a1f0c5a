// Stand-in for Play Games' Leaderboards API: the server keeps each board's best submitted score, and
// the leaderboard screen is an intent to start for a result.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;

public class Leaderboards
{
	/**
	 * The player's best score on each board, by board id.
	 */
	public final HashMap<String, Long> mScores = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		Games.checkConnected(client);
		Long best = mScores.get(leaderboardId);
		if (best == null || score > best)
		{
			mScores.put(leaderboardId, score);
		}
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
	}
}
