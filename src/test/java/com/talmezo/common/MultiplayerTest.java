/*
 * Exercises real-time multiplayer through KaniGooglePlayServices against the fake Games server:
 * quick games, invited friends, received invitations, messages, peers leaving and failed rooms.
 * Each test starts the game with KaniGooglePlayServicesTest.startGame, signs in, drains the looper
 * and clears NativeCalls, so the record holds only the room's callbacks to the game's C++.
 * finishGame puts shared settings back afterwards. Tests drive the fake server directly, and its
 * mSent list shows where messages went. This device is player 1, and the master is the highest
 * player number still connected.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.idle;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer.SentMessage;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.example.NativeCalls;
import com.talmezo.example.ShadowGooglePlayServicesUtil;
import com.talmezo.example.ShadowTextToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Real-time rooms as the game's C++ reaches them, signed in on a device with Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowMultiplayerHandlerNatives.class, ShadowTextToast.class})
public class MultiplayerTest
{
	ShadowActivity mActivity;

	@Before
	public void setUp()
	{
		// finishGame sets this back to 0 after each test.
		Common.mMaxLength = 20;
		mActivity = shadowOf(KaniGooglePlayServicesTest.startGame());
		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		idle();
		NativeCalls.CALLS.clear();
	}

	@After
	public void tearDown()
	{
		KaniGooglePlayServicesTest.finishGame();
	}

	/** A connected quick game of four: we are player 1 (p_player_1), the opponents p_player_2..4. */
	void quickGame()
	{
		assertTrue(KaniGooglePlayServices.startQuickGame(2, 4, 7));
		idle();
	}

	/** Sends to a player number and returns the recipients the server passed the message to. */
	static String sentTo(int playerNo, boolean reliable)
	{
		// Cleared first so only this send's recipients are listed.
		Games.RealTimeMultiplayer.mSent.clear();
		if (reliable)
		{
			KaniGooglePlayServices.sendReliableMessage(new byte[] { 5 }, playerNo);
		}
		else
		{
			KaniGooglePlayServices.sendUnreliableMessage(new byte[] { 5 }, playerNo);
		}
		String to = "";
		for (SentMessage m : Games.RealTimeMultiplayer.mSent)
		{
			// Every recipient must have been sent on the channel that was asked for.
			assertEquals(reliable, m.mReliable);
			to += m.mRecipientParticipantId + " ";
		}
		// Drops the trailing space; nothing sent gives an empty string.
		return to.trim();
	}

	void chooseInvitation(Invitation invitation)
	{
		assertTrue(KaniGooglePlayServices.viewInvites());
		IntentForResult inbox = mActivity.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", inbox.intent.getAction());
		// Answers the inbox screen as if the player picked this invitation, passed back in the
		// "invitation" extra.
		mActivity.receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
		idle();
	}

	@Test
	public void quickGameNumbersPlayersAndPicksTheMaster()
	{
		assertTrue(KaniGooglePlayServices.startQuickGame(2, 4, 7));
		// Right after the call the room is being created but not yet connected; idle lets the fake
		// server connect it.
		assertTrue(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		assertFalse(KaniGooglePlayServices.isRoomConnectedOk());
		idle();
		// Order: the waiting room, one peer-connected call for each of the four slots, then room
		// connected.
		assertEquals("[showWaitingRoomNATIVE(), onPeerConnectedNATIVE(-1), onPeerConnectedNATIVE(2), onPeerConnectedNATIVE(3), "
				+ "onPeerConnectedNATIVE(4), onRoomConnectedOkNATIVE()]", NativeCalls.CALLS.toString());
		assertTrue(KaniGooglePlayServices.isRoomConnectedOk());
		assertEquals(4, KaniGooglePlayServices.getAmountOfConnectedPlayers());
		assertEquals(1, KaniGooglePlayServices.getOurPlayerID());
		// With four players the master is number 4, not this device (1), so isThisDeviceMaster
		// returns 0.
		assertEquals(4, KaniGooglePlayServices.getMastersID());
		assertEquals(0, KaniGooglePlayServices.isThisDeviceMaster());
		// Names come from the fake server: "Local" for this device and "Opponent" plus the number
		// for the others.
		assertEquals("Local", KaniGooglePlayServices.getPlayerNameForPlayerNo(1));
		assertEquals("Opponent3", KaniGooglePlayServices.getPlayerNameForPlayerNo(3));
		assertEquals("p_player_2", KaniGooglePlayServices.getPlayerIdForPlayerNo(2));
		// While in a room, the automatic disconnect on stop is off.
		assertFalse(GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY);
	}

	@Test
	public void invitedFriendsGetARoomCappedAtFourPlayers()
	{
		// The 5 asked for comes back in friendsInvitedWaitingForJoin, but the room connects with 4
		// players.
		assertTrue(KaniGooglePlayServices.inviteFriends(5));
		IntentForResult select = mActivity.getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_SELECT_OPPONENTS", select.intent.getAction());
		// One chosen friend plus one auto-match player; the room only reports connected once the
		// friend joins.
		Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("friend")))
				.putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1);
		mActivity.receiveResult(select.intent, Activity.RESULT_OK, chosen);
		idle();
		assertTrue(NativeCalls.has("friendsInvitedWaitingForJoin(5)"));
		assertFalse(KaniGooglePlayServices.isRoomConnectedOk());

		Games.RealTimeMultiplayer.peerJoins("p_friend");
		idle();
		assertTrue(NativeCalls.has("onRoomConnectedOkNATIVE()"));
		assertEquals(4, KaniGooglePlayServices.getAmountOfConnectedPlayers());
	}

	@Test
	public void invitationsAreCountedAndTheChosenOneJoined()
	{
		// An invitation carrying 3 is accepted, while one carrying -1 is refused for its game
		// version in the next test.
		Invitation invitation = Games.Invitations.receiveInvitation(new Player("zed", "Zed"), 3);
		idle();
		assertTrue(NativeCalls.has("invitationsLoaded()"));
		// loadInvitationsHack starts a reload: until it finishes the count reads -1, afterwards 1.
		assertTrue(KaniGooglePlayServices.loadInvitationsHack());
		assertEquals(-1, KaniGooglePlayServices.getAmountOfInvitations());
		idle();
		assertEquals(1, KaniGooglePlayServices.getAmountOfInvitations());

		chooseInvitation(invitation);
		assertTrue(NativeCalls.has("friendsInvitedWaitingForJoin(3)"));
		assertTrue(NativeCalls.has("onRoomConnectedOkNATIVE()"));
		// Two players: this device is 1 and the inviter is 2, so the inviter, as the higher
		// number, is master.
		assertEquals(2, KaniGooglePlayServices.getAmountOfConnectedPlayers());
		assertEquals(1, KaniGooglePlayServices.getOurPlayerID());
		assertEquals(2, KaniGooglePlayServices.getMastersID());
	}

	@Test
	public void anInvitationForAnotherGameVersionIsRefused()
	{
		chooseInvitation(Games.Invitations.receiveInvitation(new Player("zed", "Zed"), -1));
		assertEquals("Error: Friends gameversion differs from ours.", ShadowToast.getTextOfLatestToast());
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		// The refused invitation stays in the server's list.
		assertEquals(1, Games.Invitations.mInvitations.size());
	}

	@Test
	public void messagesGoToJoinedPlayersAndComeBackWithTheSendersNumber()
	{
		quickGame();
		// A positive number sends to that one player, -2 reached only p_player_4 here, and -1
		// sends to every other joined player.
		assertEquals("p_player_2", sentTo(2, true));
		assertEquals("p_player_4", sentTo(-2, false));
		assertEquals("p_player_2 p_player_3 p_player_4", sentTo(-1, true));
		Games.RealTimeMultiplayer.peerLeaves("p_player_3");
		idle();
		// Once p_player_3 has left, sends to everyone skip it.
		assertEquals("p_player_2 p_player_4", sentTo(-1, false));

		Games.RealTimeMultiplayer.messageFrom("p_player_2", new byte[] { 1, 2 }, false);
		Games.RealTimeMultiplayer.messageFrom("p_player_4", new byte[] { 3 }, true);
		idle();
		// Received messages carry the sender's player number, then 1 for reliable or 0 for
		// unreliable.
		assertTrue(NativeCalls.has("messageReceivedNATIVE([1, 2], 2, 0)"));
		assertTrue(NativeCalls.has("messageReceivedNATIVE([3], 4, 1)"));
	}

	@Test
	public void leavingAndDisconnectedPeersMoveTheMaster()
	{
		quickGame();
		Games.RealTimeMultiplayer.peerLeaves("p_player_4");
		idle();
		assertTrue(NativeCalls.has("onPeerDisconnectedNATIVE(4)"));
		// The master moves to the highest number left: 4 leaves, giving 3, then 3 drops, giving 2.
		assertEquals(3, KaniGooglePlayServices.getMastersID());

		Games.RealTimeMultiplayer.peerDisconnects("p_player_3");
		idle();
		assertTrue(NativeCalls.has("onPeerDisconnectedNATIVE(3)"));
		assertEquals(2, KaniGooglePlayServices.getMastersID());

		// A manual disconnect changes the master at once, with no idle needed; only this device is
		// left, so it becomes master.
		KaniGooglePlayServices.disconnectPlayerManually(2);
		assertEquals(1, KaniGooglePlayServices.getMastersID());
		assertEquals(1, KaniGooglePlayServices.isThisDeviceMaster());
	}

	@Test
	public void quitRoomLeavesWithoutTellingTheGame()
	{
		quickGame();
		// quitRoom sets our number back to -1, turns the automatic disconnect on stop back on and
		// sends nothing afterwards, without a stopWaiting call to the game.
		KaniGooglePlayServices.quitRoom();
		idle();
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
		assertEquals(-1, KaniGooglePlayServices.getOurPlayerID());
		assertTrue(GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY);
		assertFalse(NativeCalls.CALLS.toString().contains("stopWaitingNATIVE"));
		assertEquals("", sentTo(-1, true));
	}

	@Test
	public void aFailedRoomStopsTheWaitWithItsCode()
	{
		// The next room creation fails with 7000; the game gets that code through
		// stopWaitingNATIVE and no dialog is shown, whereas the failed join below with code 8 also
		// shows a dialog.
		Games.RealTimeMultiplayer.failNextRoom(7000);
		KaniGooglePlayServices.startQuickGame(2, 2, 0);
		idle();
		assertTrue(NativeCalls.has("stopWaitingNATIVE(7000)"));
		assertNull(ShadowDialog.getLatestDialog());

		Games.RealTimeMultiplayer.failNextRoom(8);
		chooseInvitation(Games.Invitations.receiveInvitation(new Player("zed", "Zed"), 3));
		assertTrue(NativeCalls.has("stopWaitingNATIVE(8)"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(KaniGooglePlayServices.isConnectingOrCreatingRoom());
	}
}
