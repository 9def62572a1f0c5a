// Stand-in for Play Games' real-time multiplayer: an in-memory server for this player's rooms. A room
// is created with the invited players and as many auto-matched opponents as the criteria allow, or
// joined through a held invitation with its inviter. Its listeners are called on the main looper in
// the documented order: created or joined, peers joined, connected to room, peers connected, and room
// connected once no invited player is pending. Sent messages are recorded with their target. The test
// hooks below play the peers and the server's failures.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RealTimeMultiplayer
{
	public static final int REAL_TIME_MESSAGE_FAILED = -1;

	public interface ReliableMessageSentCallback
	{
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	/**
	 * A message this player sent, as the server passed it on.
	 */
	public static class SentMessage
	{
		public final String mRoomId;
		public final String mRecipientParticipantId;
		public final byte[] mData;
		public final boolean mReliable;

		SentMessage(String roomId, String recipientParticipantId, byte[] data, boolean reliable)
		{
			mRoomId = roomId;
			mRecipientParticipantId = recipientParticipantId;
			mData = data;
			mReliable = reliable;
		}
	}

	/**
	 * The server's side of a room. A player's participant id is "p_" and the player id.
	 */
	static class ServerRoom
	{
		final String mRoomId;
		final RoomConfig mConfig;
		final String mMyId;
		final ArrayList<Participant> mParticipants = new ArrayList<Participant>();
		boolean mActive = false;

		ServerRoom(String roomId, RoomConfig config, Player me)
		{
			mRoomId = roomId;
			mConfig = config;
			mMyId = add(me, Participant.STATUS_JOINED);
		}

		String add(Player player, int status)
		{
			mParticipants.add(new Participant("p_" + player.getPlayerId(), player, status, false));
			return "p_" + player.getPlayerId();
		}

		int statusOf(String participantId)
		{
			for (Participant p : mParticipants)
			{
				if (p.getParticipantId().equals(participantId))
				{
					return p.getStatus();
				}
			}
			return -1;
		}

		void setStatus(String participantId, int status)
		{
			for (int i = 0; i < mParticipants.size(); i++)
			{
				Participant p = mParticipants.get(i);
				if (p.getParticipantId().equals(participantId))
				{
					mParticipants.set(i, new Participant(participantId, p.getPlayer(), status, false));
				}
			}
		}

		ArrayList<String> peerIds(int status)
		{
			ArrayList<String> ids = new ArrayList<String>();
			for (Participant p : mParticipants)
			{
				if (p.getStatus() == status && !p.getParticipantId().equals(mMyId))
				{
					ids.add(p.getParticipantId());
				}
			}
			return ids;
		}

		/**
		 * The room as a callback sees it now: once it is active, its joined players are connected.
		 */
		Room freeze()
		{
			ArrayList<Participant> participants = new ArrayList<Participant>();
			for (Participant p : mParticipants)
			{
				boolean connected = mActive && p.getStatus() == Participant.STATUS_JOINED;
				participants.add(new Participant(p.getParticipantId(), p.getPlayer(), p.getStatus(), connected));
			}
			return new Room(mRoomId, mActive ? Room.ROOM_STATUS_ACTIVE : Room.ROOM_STATUS_CONNECTING, participants);
		}
	}

	/**
	 * Test hook: what this player has sent, oldest first.
	 */
	public final ArrayList<SentMessage> mSent = new ArrayList<SentMessage>();
	HashMap<String, ServerRoom> mRooms = new HashMap<String, ServerRoom>();
	ServerRoom mLatest = null;
	int mNextFailure = GamesStatusCodes.STATUS_OK;
	int mRoomCount = 0;
	int mTokenCount = 0;

	public void create(GoogleApiClient client, final RoomConfig config)
	{
		Player me = Games.Players.getCurrentPlayer(client);
		final int failure = takeFailure();
		if (failure != GamesStatusCodes.STATUS_OK)
		{
			post(() -> config.mRoomUpdateListener.onRoomCreated(failure, null));
			return;
		}
		ServerRoom room = open(config, me);
		for (String playerId : config.mInvitedPlayerIds)
		{
			room.add(new Player(playerId, playerId), Participant.STATUS_INVITED);
		}
		final Room created = room.freeze();
		post(() -> config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, created));

		int opponents = config.mAutoMatchCriteria == null ? 0 : config.mAutoMatchCriteria.getInt("max_automatch_players");
		if (opponents > 0)
		{
			final ArrayList<String> joined = new ArrayList<String>();
			for (int i = 0; i < opponents; i++)
			{
				int no = room.mParticipants.size() + 1;
				joined.add(room.add(new Player("player_" + no, "Opponent" + no), Participant.STATUS_JOINED));
			}
			final Room withPeers = room.freeze();
			post(() -> config.mRoomStatusUpdateListener.onPeerJoined(withPeers, joined));
		}
		connectIfReady(room);
	}

	public void join(GoogleApiClient client, final RoomConfig config)
	{
		Player me = Games.Players.getCurrentPlayer(client);
		Invitation invitation = null;
		for (Invitation inv : Games.Invitations.mInvitations)
		{
			if (inv.getInvitationId().equals(config.mInvitationId))
			{
				invitation = inv;
			}
		}
		// An invitation that is no longer held belongs to a room that is gone.
		final int failure = invitation == null ? GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM : takeFailure();
		if (failure != GamesStatusCodes.STATUS_OK)
		{
			post(() -> config.mRoomUpdateListener.onJoinedRoom(failure, null));
			return;
		}
		Games.Invitations.mInvitations.remove(invitation);
		ServerRoom room = open(config, me);
		room.add(invitation.getInviter().getPlayer(), Participant.STATUS_JOINED);
		final Room joined = room.freeze();
		post(() -> config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, joined));
		connectIfReady(room);
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId)
	{
		Games.checkConnected(client);
		ServerRoom room = mRooms.remove(roomId);
		if (room != null && room == mLatest)
		{
			mLatest = null;
		}
		final int status = room != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED;
		post(() -> listener.onLeftRoom(status, roomId));
	}

	public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback, byte[] messageData, String roomId, final String recipientParticipantId)
	{
		final int token = send(client, messageData, roomId, recipientParticipantId, true);
		if (callback != null)
		{
			final int status = token == -1 ? GamesStatusCodes.STATUS_PARTICIPANT_NOT_CONNECTED : GamesStatusCodes.STATUS_OK;
			post(() -> callback.onRealTimeMessageSent(status, token, recipientParticipantId));
		}
		return token;
	}

	public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId)
	{
		return send(client, messageData, roomId, recipientParticipantId, false);
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers)
	{
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_SELECT_OPPONENTS").putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
	}

	/**
	 * Test hook: the next create or join fails with this status code.
	 */
	public void failNextRoom(int statusCode)
	{
		mNextFailure = statusCode;
	}

	/**
	 * Test hook: an invited player joins the latest room.
	 */
	public void peerJoins(String participantId)
	{
		final ServerRoom room = mLatest;
		room.setStatus(participantId, Participant.STATUS_JOINED);
		final Room now = room.freeze();
		post(() -> room.mConfig.mRoomStatusUpdateListener.onPeerJoined(now, Collections.singletonList(participantId)));
		connectIfReady(room);
	}

	/**
	 * Test hook: a peer leaves the latest room.
	 */
	public void peerLeaves(String participantId)
	{
		final ServerRoom room = mLatest;
		room.setStatus(participantId, Participant.STATUS_LEFT);
		final Room now = room.freeze();
		post(() -> room.mConfig.mRoomStatusUpdateListener.onPeerLeft(now, Collections.singletonList(participantId)));
	}

	/**
	 * Test hook: a peer's connection to the latest room drops, and the server drops the peer.
	 */
	public void peerDisconnects(String participantId)
	{
		final ServerRoom room = mLatest;
		room.setStatus(participantId, Participant.STATUS_LEFT);
		final Room now = room.freeze();
		post(() -> room.mConfig.mRoomStatusUpdateListener.onPeersDisconnected(now, Collections.singletonList(participantId)));
	}

	/**
	 * Test hook: a peer of the latest room sends this player a message.
	 */
	public void messageFrom(String participantId, byte[] data, boolean reliable)
	{
		final RealTimeMessageReceivedListener listener = mLatest.mConfig.mMessageReceivedListener;
		final RealTimeMessage message = new RealTimeMessage(participantId, data, reliable);
		post(() -> listener.onRealTimeMessageReceived(message));
	}

	private ServerRoom open(RoomConfig config, Player me)
	{
		ServerRoom room = new ServerRoom("room_" + (++mRoomCount), config, me);
		mRooms.put(room.mRoomId, room);
		mLatest = room;
		return room;
	}

	private int takeFailure()
	{
		int status = mNextFailure;
		mNextFailure = GamesStatusCodes.STATUS_OK;
		return status;
	}

	private void connectIfReady(ServerRoom room)
	{
		if (!room.mActive && room.peerIds(Participant.STATUS_INVITED).isEmpty())
		{
			room.mActive = true;
			final Room connected = room.freeze();
			final ArrayList<String> peers = room.peerIds(Participant.STATUS_JOINED);
			final RoomConfig config = room.mConfig;
			post(() -> config.mRoomStatusUpdateListener.onConnectedToRoom(connected));
			post(() -> config.mRoomStatusUpdateListener.onPeersConnected(connected, peers));
			post(() -> config.mRoomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, connected));
		}
	}

	/**
	 * Passes a message on to a joined peer of an active room and records it; REAL_TIME_MESSAGE_FAILED
	 * when it cannot be sent.
	 */
	private int send(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId, boolean reliable)
	{
		Games.checkConnected(client);
		ServerRoom room = mRooms.get(roomId);
		if (room == null || !room.mActive || room.statusOf(recipientParticipantId) != Participant.STATUS_JOINED)
		{
			return REAL_TIME_MESSAGE_FAILED;
		}
		mSent.add(new SentMessage(roomId, recipientParticipantId, messageData, reliable));
		return ++mTokenCount;
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
