/*
 * Receives the Play Games room lifecycle and status callbacks for one room and forwards most of
 * them to MultiplayerHandler. Connect, disconnect, join, leave, room-connected and room-created
 * callbacks pass this listener along, so the handler can tell which listener reported the event.
 * Peer events pass only the room and participant ids. Room creation and joining record the room
 * object and its id. P2P, auto-matching and connecting events are only logged.
 */
package com.talmezo.common.multiplayer;

import android.util.Log;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

public class SingleRoomStatusUpdateListener implements RoomStatusUpdateListener, RoomUpdateListener
{

    Room mLastCreatedOrJoinedRoom;
    String mRoomId; //keep id here separately, cuz not all calbacks have the room object
    /**
     * Starts true. It can be cleared either through setActive or by cancelRoomCreating, and it is
     * exposed to callers through isActive.
     */
    boolean mIsActive;
    boolean mIsCanceled;
    MultiplayerHandler mMH;
    final static String TAG = "SingleRoomStatusUpdateListener";

    SingleRoomStatusUpdateListener(MultiplayerHandler mh)
    {
        super();
        this.mMH = mh;
        mLastCreatedOrJoinedRoom = null;
        mRoomId = null;
        mIsActive = true;
        mIsCanceled = false;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean b)
    {
        mIsActive = b;
    }

    /**
     * Cancelling marks the listener inactive and canceled in one step, so both flags change
     * together.
     */
    public void cancelRoomCreating()
    {
        mIsActive = false;
        mIsCanceled = true;
    }

    @Override
    public String toString()
    {
        return "SingleRoomStatusUpdateListener, roomId: " + mRoomId;
    }


    @Override
    public void onConnectedToRoom(Room room)
    {
        mMH.onConnectedToRoom(room, this);
    }

    @Override
    public void onDisconnectedFromRoom(Room room)
    {
        mMH.onDisconnectedFromRoom(room, this);
    }

    @Override
    public void onP2PConnected(String participantId)
    {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onP2PConnected:" + participantId);
    }

    @Override
    public void onP2PDisconnected(String participantId)
    {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onP2PDisconnected:" + participantId);
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds)
    {
        mMH.onPeerDeclined(room, participantIds);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds)
    {
        mMH.onPeerInvitedToRoom(room, participantIds);
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds)
    {
        mMH.onPeerJoined(room, participantIds);
    }

    @Override
    public void onPeerLeft(Room room, List<String> participantIds)
    {
        mMH.onPeerLeft(room, participantIds);

    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds)
    {
        mMH.onPeersConnected(room, participantIds);
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds)
    {
        mMH.onPeersDisconnected(room, participantIds);
    }

    @Override
    public void onRoomAutoMatching(Room room)
    {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onRoomAutoMatching: " + room);
    }

    @Override
    public void onRoomConnecting(Room room)
    {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onRoomConnecting: " + room);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room)
    {
        // A null room, as can arrive with a failing status, keeps the previously recorded room and
        // id. The handler is still told about the status code either way.
        if (room != null)
        {
            mLastCreatedOrJoinedRoom = room;
            mRoomId = room.getRoomId();
        }
        mMH.onJoinedRoom(statusCode, room, this);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId)
    {
        mMH.onLeftRoom(statusCode, roomId, this);
    }

    @Override
    public void onRoomConnected(int statusCode, Room room)
    {
        mMH.onRoomConnected(statusCode, room, this);

    }

    @Override
    public void onRoomCreated(int statusCode, Room room)
    {
        // Same handling as onJoinedRoom: the room and id are recorded only when non-null, and the
        // handler is always notified.
        if (room != null)
        {
            mLastCreatedOrJoinedRoom = room;
            mRoomId = room.getRoomId();
        }

        mMH.onRoomCreated(statusCode, room, this);
    }

}
