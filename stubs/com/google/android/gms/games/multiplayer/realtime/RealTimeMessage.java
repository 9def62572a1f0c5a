// Stand-in for a message from a peer in a real-time room.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Unlike Play Games' class, this stub is not Parcelable.
 */
public class RealTimeMessage
{
	private final String mSenderParticipantId;
	private final byte[] mMessageData;
	private final boolean mReliable;

	RealTimeMessage(String senderParticipantId, byte[] messageData, boolean reliable)
	{
		mSenderParticipantId = senderParticipantId;
		mMessageData = messageData;
		mReliable = reliable;
	}

	public byte[] getMessageData()
	{
		return mMessageData;
	}

	public String getSenderParticipantId()
	{
		return mSenderParticipantId;
	}

	public boolean isReliable()
	{
		return mReliable;
	}
}
