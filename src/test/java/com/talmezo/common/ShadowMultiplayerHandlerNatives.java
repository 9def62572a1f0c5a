/*
 * Under Robolectric, each method below runs in place of the MultiplayerHandler method with the
 * same signature. Instead of reaching the game's C++, it adds the call's name and arguments to
 * NativeCalls.CALLS, where a test can look for it with NativeCalls.has.
 */
package com.talmezo.common;

import com.talmezo.common.multiplayer.MultiplayerHandler;
import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what MultiplayerHandler's natives would have told the game's C++.
 */
@Implements(MultiplayerHandler.class)
public class ShadowMultiplayerHandlerNatives
{
	@Implementation public void showWaitingRoomNATIVE() { NativeCalls.record("showWaitingRoomNATIVE"); }
	@Implementation public void startMultiplayerGameNATIVE(int playerCount, int playerNo) { NativeCalls.record("startMultiplayerGameNATIVE", playerCount, playerNo); }
	@Implementation public void stopWaitingNATIVE(int error) { NativeCalls.record("stopWaitingNATIVE", error); }
	@Implementation public void onPeerDeclinedNATIVE(String participantId) { NativeCalls.record("onPeerDeclinedNATIVE", participantId); }
	@Implementation public void onPeerConnectedNATIVE(int playerId) { NativeCalls.record("onPeerConnectedNATIVE", playerId); }
	@Implementation public void onPeerDisconnectedNATIVE(int playerId) { NativeCalls.record("onPeerDisconnectedNATIVE", playerId); }
	@Implementation public void onRoomConnectedOkNATIVE() { NativeCalls.record("onRoomConnectedOkNATIVE"); }
	@Implementation public void invitationsLoaded() { NativeCalls.record("invitationsLoaded"); }
	/**
	 * NativeCalls.record formats with Arrays.deepToString, which prints the array's elements. So
	 * data {1, 2} from player 3 with isReliable 1 is recorded as messageReceivedNATIVE([1, 2], 3,
	 * 1).
	 */
	@Implementation public void messageReceivedNATIVE(byte[] data, int playerId, int isReliable) { NativeCalls.record("messageReceivedNATIVE", data, playerId, isReliable); }
	@Implementation public void friendsInvitedWaitingForJoin(int variation) { NativeCalls.record("friendsInvitedWaitingForJoin", variation); }
}
