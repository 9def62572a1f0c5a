// Stand-in for a Play Games invitation to a real-time room: its id, the inviting participant and the
// game variant. The invitation inbox hands it back as its result's "invitation" extra.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Player;

public class Invitation implements Parcelable
{
	private final String mInvitationId;
	private final Participant mInviter;
	private final int mVariant;

	public Invitation(String invitationId, Participant inviter, int variant)
	{
		mInvitationId = invitationId;
		mInviter = inviter;
		mVariant = variant;
	}

	public String getInvitationId()
	{
		return mInvitationId;
	}

	public Participant getInviter()
	{
		return mInviter;
	}

	public int getVariant()
	{
		return mVariant;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mInvitationId);
		out.writeString(mInviter.getParticipantId());
		out.writeString(mInviter.getPlayer().getPlayerId());
		out.writeString(mInviter.getDisplayName());
		out.writeInt(mInviter.getStatus());
		out.writeInt(mVariant);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>()
	{
		public Invitation createFromParcel(Parcel in)
		{
			String invitationId = in.readString();
			String participantId = in.readString();
			Player player = new Player(in.readString(), in.readString());
			// The inviter always comes back with isConnectedToRoom false, because that flag is not
			// written to the parcel; Play Games parcels a participant's connection state too.
			Participant inviter = new Participant(participantId, player, in.readInt(), false);
			return new Invitation(invitationId, inviter, in.readInt());
		}

		public Invitation[] newArray(int size)
		{
			return new Invitation[size];
		}
	};
}
