// Stand-in for Play Games' Players API: the server's signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
	/**
	 * Test hook: the device's signed-in account; while null, a sign-in fails.
	 */
	public Player mCurrentPlayer = new Player("player_1", "Local Player");

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		Games.checkConnected(client);
		return mCurrentPlayer;
	}

	public String getCurrentPlayerId(GoogleApiClient client)
	{
		return getCurrentPlayer(client).getPlayerId();
	}
}
