// Stand-in for a Play Games room participant: a frozen view of one player in a room, with the
// published status values.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant
{
	public static final int STATUS_INVITED = 1;
	public static final int STATUS_JOINED = 2;
	public static final int STATUS_LEFT = 4;

	private final String mParticipantId;
	private final Player mPlayer;
	private final int mStatus;
	private final boolean mConnectedToRoom;

	public Participant(String participantId, Player player, int status, boolean connectedToRoom)
	{
		mParticipantId = participantId;
		mPlayer = player;
		mStatus = status;
		mConnectedToRoom = connectedToRoom;
	}

	public String getParticipantId()
	{
		return mParticipantId;
	}

	public Player getPlayer()
	{
		return mPlayer;
	}

	public String getDisplayName()
	{
		return mPlayer.getDisplayName();
	}

	public int getStatus()
	{
		return mStatus;
	}

	public boolean isConnectedToRoom()
	{
		return mConnectedToRoom;
	}
}
