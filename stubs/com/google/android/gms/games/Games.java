// Stand-in for Play Games' entry point: its API members share one plain, in-memory server that
// keeps scores, achievements, the signed-in player, rooms, invitations and snapshots.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games
{
	public static Leaderboards Leaderboards;
	public static Achievements Achievements;
	public static Players Players;
	public static RealTimeMultiplayer RealTimeMultiplayer;
	public static Invitations Invitations;
	public static Snapshots Snapshots;

	static
	{
		reset();
	}

	/**
	 * Test hook: a fresh server with nothing recorded and the default signed-in player.
	 */
	public static void reset()
	{
		Leaderboards = new Leaderboards();
		Achievements = new Achievements();
		Players = new Players();
		RealTimeMultiplayer = new RealTimeMultiplayer();
		Invitations = new Invitations();
		Snapshots = new Snapshots();
	}

	/**
	 * As with Play services, a call through a client that is not connected throws.
	 */
	public static void checkConnected(GoogleApiClient client)
	{
		if (!client.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
