// Stand-in for Play Games' listener for invitations that arrive while signed in.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener
{
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
