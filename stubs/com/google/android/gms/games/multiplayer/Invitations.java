// Stand-in for Play Games' Invitations API: the server holds the invitations this player has not yet
// accepted and hands new ones to the registered listener on the main looper; the invitation inbox is
// an intent to start for a result.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesPendingResult;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;

public class Invitations
{
	public static class LoadInvitationsResult implements Result
	{
		private final InvitationBuffer mBuffer;

		LoadInvitationsResult(InvitationBuffer buffer)
		{
			mBuffer = buffer;
		}

		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public InvitationBuffer getInvitations()
		{
			return mBuffer;
		}
	}

	/**
	 * The invitations held for this player; joining a room through one takes it away.
	 */
	public final ArrayList<Invitation> mInvitations = new ArrayList<Invitation>();
	OnInvitationReceivedListener mListener = null;
	int mCount = 0;

	public Intent getInvitationInboxIntent(GoogleApiClient client)
	{
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client)
	{
		Games.checkConnected(client);
		return new GamesPendingResult<LoadInvitationsResult>(new LoadInvitationsResult(new InvitationBuffer(new ArrayList<Invitation>(mInvitations))));
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener)
	{
		Games.checkConnected(client);
		mListener = listener;
	}

	/**
	 * Test hook: the inviter invites this player to a room of the given variant. The invitation is
	 * held, reaches the registered listener, and is returned (e.g. for the inbox's result).
	 */
	public Invitation receiveInvitation(Player inviter, int variant)
	{
		final Invitation invitation = new Invitation("invitation_" + (++mCount),
				new Participant("p_" + inviter.getPlayerId(), inviter, Participant.STATUS_JOINED, false), variant);
		mInvitations.add(invitation);
		final OnInvitationReceivedListener listener = mListener;
		if (listener != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					listener.onInvitationReceived(invitation);
				}
			});
		}
		return invitation;
	}
}
