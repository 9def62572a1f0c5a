// Stand-in for Play Games' real-time room configuration: the listeners, the variant, the players to
// invite or the invitation to accept, and the auto-match criteria.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Holds the room listeners, variant, invited players, invitation id and auto-match criteria in
 * package fields, which the builder fills in place.
 */
public class RoomConfig
{
	RoomUpdateListener mRoomUpdateListener;
	RoomStatusUpdateListener mRoomStatusUpdateListener;
	RealTimeMessageReceivedListener mMessageReceivedListener;
	int mVariant = -1;
	ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();
	String mInvitationId;
	Bundle mAutoMatchCriteria;

	public static Builder builder(RoomUpdateListener listener)
	{
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask)
	{
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public static final class Builder
	{
		private final RoomConfig mConfig = new RoomConfig();

		Builder(RoomUpdateListener listener)
		{
			mConfig.mRoomUpdateListener = listener;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener)
		{
			mConfig.mRoomStatusUpdateListener = listener;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener)
		{
			mConfig.mMessageReceivedListener = listener;
			return this;
		}

		public Builder setVariant(int variant)
		{
			mConfig.mVariant = variant;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds)
		{
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId)
		{
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria)
		{
			mConfig.mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		/**
		 * Hands back the builder's own config, so setter calls after build() still change that
		 * config; the real builder makes a new config at each build.
		 */
		public RoomConfig build()
		{
			return mConfig;
		}
	}
}
