// Stand-in for a Play Games real-time room: a frozen view of the room as it was when the callback
// that carries it was sent.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room
{
	public static final int ROOM_STATUS_CONNECTING = 2;
	public static final int ROOM_STATUS_ACTIVE = 3;

	private final String mRoomId;
	private final int mStatus;
	private final ArrayList<Participant> mParticipants;

	Room(String roomId, int status, ArrayList<Participant> participants)
	{
		mRoomId = roomId;
		mStatus = status;
		mParticipants = participants;
	}

	public String getRoomId()
	{
		return mRoomId;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public ArrayList<Participant> getParticipants()
	{
		return new ArrayList<Participant>(mParticipants);
	}

	/**
	 * The participant id of the given player in this room, or null.
	 */
	public String getParticipantId(String playerId)
	{
		for (Participant p : mParticipants)
		{
			if (p.getPlayer().getPlayerId().equals(playerId))
			{
				return p.getParticipantId();
			}
		}
		return null;
	}

	public boolean isDataValid()
	{
		return true;
	}
}
