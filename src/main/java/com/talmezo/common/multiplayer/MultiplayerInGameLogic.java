/*
 * Maps the room's participants to small player numbers, elects one device as master, and routes
 * real-time messages by player number. updateRoomInitialMP must run first: it numbers
 * MP.mParticipantsAtStart and runs the first master election. Until then, sends to a player number
 * or to the master find no target, and every received message is dropped as coming from an unknown
 * sender. Later elections run through updateMasterOnDisconnection, which reads
 * MP.mParticipantsRefreshed, so that list is the source for broadcasts and re-elections. The start
 * list is the source for numbering and counts.
 */
package com.talmezo.common.multiplayer;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.talmezo.common.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class MultiplayerInGameLogic implements RealTimeMessageReceivedListener
{

    final static boolean ENABLE_DEBUG = false;
    final static String TAG = "MultiplayerIngame";

    public GoogleApiClient getApiClient()
    {
        // Every send resolves the client through the static Common.mBaseActivity, so that activity
        // has to be set before any message goes out.
        return Common.mBaseActivity.getApiClient();
    }

    MultiplayerHandler MP;

    public MultiplayerInGameLogic(MultiplayerHandler mp)
    {
        MP = mp;
    }


    // TO_playerNo: > 0 a single player, -2 the master only, -1 all other players
    public void sendUnreliableMessage(byte[] message, int TO_playerNo)
    {
        // The null check on the refreshed list guards all three routes, even the single-target
        // ones that never read it. Any TO_playerNo other than a positive number, -1 or -2 (for
        // example 0 or -3) sends nothing. Every route silently skips a target whose status is not
        // STATUS_JOINED.
        if (MP.mParticipantsRefreshed == null)
        {
            Log.e("MultiplayerIngame", "sendUnreliableMessage PARTICIPANTS == NULL");
            return;
        }

        byte[] msgBuf = message;

        if (TO_playerNo > 0)
        {
            // Player numbers resolve through the map built from the start list, so a number with
            // no entry (for example one above the starting participant count) sends nothing.
            Participant p = mPlayerIDtoParticipant.get(TO_playerNo);
            if (p == null)
            {
                return;
            }
            if (p.getStatus() != Participant.STATUS_JOINED)
            {
                return;
            }
            sendUnreliableMessage(msgBuf, MP.mRoomId, p.getParticipantId());
        }
        else
            if (TO_playerNo == -2)
        {
            // The master is whatever the last election stored. It is null before the first
            // election, and then nothing is sent.
            Participant p = getMasterParticipantofThisRoom();
            if (p == null)
            {
                return;
            }
            if (p.getStatus() != Participant.STATUS_JOINED)
            {
                return;
            }
            sendUnreliableMessage(msgBuf, MP.mRoomId, p.getParticipantId());
        }
        else
                if (TO_playerNo == -1)
        {
            // Broadcasts walk the refreshed list rather than the numbered start list, so they
            // follow the most recent participant statuses.
            for (Participant p : MP.mParticipantsRefreshed)
            {
                // don't send to ourselves PLUS if player is not connected(playing, alive in match), don't send to them
                if (!p.getParticipantId().equals(MP.mMyId))
                {

                    if (p.getStatus() != Participant.STATUS_JOINED)
                    {
                        continue;
                    }

                    sendUnreliableMessage(msgBuf, MP.mRoomId, p.getParticipantId());
                }
            }
        }
    }


    private void sendUnreliableMessage(byte[] msgBuf, String roomID, String targetParticipantId)
    {
        // REAL_TIME_MESSAGE_FAILED means the message was not queued. It is only logged, and
        // unreliable messages are not retried.
        if (Games.RealTimeMultiplayer.sendUnreliableMessage(getApiClient(), msgBuf, roomID, targetParticipantId) == RealTimeMultiplayer.REAL_TIME_MESSAGE_FAILED)
        {
            // Diagnostics only: the room object may be null, so its details are logged only when
            // present. The per-participant dump again relies on mParticipantsRefreshed being
            // non-null.
            Log.d("MultiplayerIngame", "FAILED TO SEND UNRELIABLE MESSAGE! what to do? room state check. room: " + MP.mRoomId + ", " + MP.mDebugRoom);
            if (MP.mDebugRoom != null)
            {
                Log.d("MultiplayerIngame", "    isroomvalid: " + MP.mDebugRoom.isDataValid() + ", participantsSize: " + MP.mDebugRoom.getParticipants().size());
            }
            for (Participant p : MP.mParticipantsRefreshed)
            {
                Log.d("MultiplayerIngame", "\tparticipants: " + p.getParticipantId() + ", isConnected: " + p.isConnectedToRoom() + ", status: " + p.getStatus());
            }
        }
    }


    /**
     * Routing matches sendUnreliableMessage exactly. A null callback is passed and the returned
     * token is ignored, so delivery results are never reported back here.
     */
    public void sendReliableMessage(byte[] message, int TO_playerNo)
    {
        if (MP.mParticipantsRefreshed == null)
        {
            Log.e("MultiplayerIngame", "sendUnreliableMessage PARTICIPANTS == NULL");
            return;
        }

        byte[] msgBuf = message;

        if (TO_playerNo > 0)
        {
            Participant p = mPlayerIDtoParticipant.get(TO_playerNo);
            if (p == null)
            {
                return;
            }
            if (p.getStatus() != Participant.STATUS_JOINED)
            {
                return;
            }
            Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, msgBuf, MP.mRoomId,
                    p.getParticipantId());
        }
        else
            if (TO_playerNo == -2)
        {
            Participant p = getMasterParticipantofThisRoom();
            if (p == null)
            {
                return;
            }
            if (p.getStatus() != Participant.STATUS_JOINED)
            {
                return;
            }
            Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, msgBuf, MP.mRoomId,
                    p.getParticipantId());
        }
        else
                if (TO_playerNo == -1)
        {
            for (Participant p : MP.mParticipantsRefreshed)
            {
                // don't send to ourselves PLUS if player is not connected(playing, alive in match), don't send to them
                if (!p.getParticipantId().equals(MP.mMyId))
                {

                    if (p.getStatus() != Participant.STATUS_JOINED)
                    {
                        continue;
                    }
                    Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, msgBuf, MP.mRoomId,
                            p.getParticipantId());
                }
            }
        }
    }


    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm)
    {
        byte[] buf = rtm.getMessageData();

        String senderID = rtm.getSenderParticipantId();

        // Senders missing from the start-list map, for example participants who joined later, are
        // logged and their messages discarded.
        Integer playerID = mParticipantIDtoPlayerID.get(senderID);
        if (playerID == null)
        {
            Log.e("MultiplayerIngame", "onRealTimeMessageReceived COULD NOT MAP senderID to playerID, ERROR. senderID: " + senderID);
            return;
        }
        // The Integer is unboxed before comparing with the int field, so this is a numeric
        // comparison, not a reference comparison.
        if (playerID == mPlayerNo)
        {
            Log.e("MultiplayerIngame", "onRealTimeMessageReceived ERROR ERROR, received msg that has us as sender! participants not updated?");
            return;
        }

        // send the received message to be processed.
        MP.messageReceivedNATIVE(buf, playerID.intValue(), rtm.isReliable() ? 1 : 0);
    }


    //0 not, 1 master, -1 cant be sure
    int mIsMaster = -1;
    /**
     * Stays -1 until updateIDMapsInitial finds our own participant id in the start list.
     */
    int mPlayerNo = -1;
    /**
     * Manual disconnections are tracked for a single room id only. Queries for any other room
     * report nobody disconnected.
     */
    String mManuallyDisconnectedPlayersRoomID = null;
    HashSet<Integer> mManuallyDisconnectedPlayersIDs = new HashSet<Integer>();
    /**
     * Returned by getManuallyDisconnectedPlayers for other rooms, so callers get an empty set
     * rather than null.
     */
    final HashSet<Integer> mManuallyDisconnectedPlayersIDsEMPTYSET = new HashSet<Integer>();

    public int isThisDeviceMaster()
    {
        return mIsMaster;
    }

    public int getOurPlayerID()
    {
        return mPlayerNo;
    }


    /**
     * Inverse of mPlayerIDtoParticipant. Both are filled together in updateIDMapsInitial and read
     * everywhere a participant id and a player number must be translated.
     */
    HashMap<String, Integer> mParticipantIDtoPlayerID = new HashMap<String, Integer>();

    HashMap<Integer, Participant> mPlayerIDtoParticipant = new HashMap<Integer, Participant>();

    // player numbers are given from 1 upwards in participant id order
    private void updateIDMapsInitial(boolean clearOld)
    {
        // updateRoomInitialMP always passes true. Without clearing, numbers from an earlier room
        // would stay in both maps.
        if (clearOld)
        {
            mParticipantIDtoPlayerID.clear();
            mPlayerIDtoParticipant.clear();
        }
        int amountOfParticipants = 0;
        if (MP.mParticipantsAtStart != null)
        {
            amountOfParticipants = MP.mParticipantsAtStart.size();
        }
        Log.d("MultiplayerIngame", "updateIDMaps, OUR ID: " + MP.mMyId + ", amount of participants: " + amountOfParticipants);

        mPlayerNo = -1;
        if (MP.mParticipantsAtStart != null && MP.mParticipantsAtStart.size() > 0)
        {
            // Sorting a copy leaves the handler's list in its original order.
            ArrayList<Participant> participantsInOrder = new ArrayList<Participant>(MP.mParticipantsAtStart);

            Comparator<Participant> c = new Comparator<Participant>()
            {
                @Override
                public int compare(Participant lhs, Participant rhs)
                {
                    //just assume all Id's are unique
                    return lhs.getParticipantId().compareToIgnoreCase(rhs.getParticipantId());
                }
            };

            Collections.sort(participantsInOrder, c);
            int i = 1;

            mPlayerNo = -1;

            for (Participant p : participantsInOrder)
            {
                Log.d("MultiplayerIngame", "PARTICIPANTS IN ORDER: " + p.getParticipantId() + ", playerNo: " + i + ", name: " + p.getDisplayName());
                mPlayerIDtoParticipant.put(i, p);
                mParticipantIDtoPlayerID.put(p.getParticipantId(), i);
                if (p.getParticipantId().equals(MP.mMyId))
                {
                    mPlayerNo = i;
                    Log.d("MultiplayerIngame", "OUR PLAYERNO FOUND: " + mPlayerNo + ", for our participant-id: " + MP.mMyId);
                }
                i++;
            }

            // Our number stays -1 here while both maps remain filled, so other players can still
            // be addressed and their messages are still accepted.
            if (mPlayerNo == -1)
            {
                Log.d("MultiplayerIngame", "ERROR ERROR ERROR ERROR MEGAERROR!, CANT FIND OUR PLAYER NO IN UPDATEROOM! our id: " + MP.mMyId);
                for (int j = 0; j < 10; j++)
                {
                    Log.d("MultiplayerIngame", "ERROR ERROR ERROR ERROR MEGAERROR!, CANT FIND OUR PLAYER NO IN UPDATEROOM! our id: " + MP.mMyId);
                }
                return;
            }
        }
    }


    Participant mMasterParticipantofThisRoom = null;

    private Participant getMasterParticipantofThisRoom()
    {
        return mMasterParticipantofThisRoom;
    }

    private void updateIsThisDeviceMasterImpl(ArrayList<Participant> participants)
    {
        if (MP.mMyId == null)
        {
            mIsMaster = -1;
            return;
        }


        Log.d("MultiplayerIngame", "updateIsThisDeviceMasterImpl");


        if (participants != null)
        {
            // Starting from our own id makes us master unless a joined, non-manually-disconnected
            // participant has a greater id. Example: we are "m" and "k" and "z" are joined, so "z"
            // wins and mIsMaster becomes 0. If "z" is not joined, biggestId stays "m", our own
            // entry is matched by the equality branch, and mIsMaster becomes 1.
            String biggestId = MP.mMyId; //compare to averything, once you hit something bigger, change master
            Participant biggestParticipant = null;
            for (Participant p : participants)
            {
                // Ids missing from the map give -1, which the manual-disconnection check then
                // treats as not disconnected unless -1 itself was added.
                int playerNo = getPlayerNoForParticipantID(p.getParticipantId());
                Log.d("MultiplayerIngame", "  updateMasterParticipantofThisRoom: pID: " + p.getParticipantId() + ", status: " + p.getStatus() + ", playerNo: " + playerNo);
                //dont be fooled disconnected players, they are still bigger than our id sometimes
                if (p.getStatus() != Participant.STATUS_JOINED)
                {
                    Log.d("MultiplayerIngame", "       updateMasterParticipantofThisRoom: skipping not joined player");
                    continue;
                }
                //dont count manually disconnected players to be the master really, since they're not online really
                if (isPlayerDisconnectedManually(MP.mRoomId, playerNo))
                {
                    Log.d("MultiplayerIngame", "        updateMasterParticipantofThisRoom: skipping manually disconnected player");
                    continue;
                }

                if (p.getParticipantId().compareToIgnoreCase(biggestId) > 0)
                {
                    biggestId = p.getParticipantId();
                    biggestParticipant = p;
                    Log.d("MultiplayerIngame", "        updateMasterParticipantofThisRoom: bigger id found: " + biggestId);

                    //don't break here, if we have two matching ids, we don't want to bug it up
                }
                else
                    if (biggestParticipant == null && p.getParticipantId().compareToIgnoreCase(biggestId) == 0)
                {
                    //either we're it or this person (this should never happen two identical ids, unless device id is exact same which should never happen.. or happens when that id is our id)
                    biggestParticipant = p;
                }
            }

            // When no participant qualifies, the previous master participant is kept, while
            // mIsMaster below is still set from biggestId.
            if (biggestParticipant != null)
            {
                int newPlayerNo = getPlayerNoForParticipantID(biggestParticipant.getParticipantId());
                if (mMasterParticipantofThisRoom != null)
                {
                    int oldPlayerNo = getPlayerNoForParticipantID(mMasterParticipantofThisRoom.getParticipantId());
                    Log.d("MultiplayerIngame", "   Updating master, old master was: " + mMasterParticipantofThisRoom.getParticipantId() + ", playerNo: " + oldPlayerNo + ", status: " + mMasterParticipantofThisRoom.getStatus() + ", manualDisc: " + isPlayerDisconnectedManually(MP.mRoomId, oldPlayerNo));
                }

                mMasterParticipantofThisRoom = biggestParticipant;

                Log.d("MultiplayerIngame", "   New master is:" + mMasterParticipantofThisRoom.getParticipantId() + ", playerNo: " + newPlayerNo + ", status: " + mMasterParticipantofThisRoom.getStatus() + ", manualDisc: " + isPlayerDisconnectedManually(MP.mRoomId, newPlayerNo));
            }
            else
            {
                Log.d("MultiplayerIngame", "   ERROR ERROR in updateMasterParticipantofThisRoom, found masterParticipant is NULL!");
            }
            Log.d("MultiplayerIngame", "   updateMasterParticipantofThisRoom: ENDED, masterParticipant: " + mMasterParticipantofThisRoom);

            // mIsMaster is derived from biggestId, not from biggestParticipant, so it reads 1
            // whenever no greater joined id was found, even if our own entry was skipped.
            if (biggestId.equals(MP.mMyId))
            {
                Log.d("MultiplayerIngame", "WE ARE MASTER. master id: " + MP.mMyId + ", masterInThisRoom: " + mMasterParticipantofThisRoom);
                mIsMaster = 1;
            }
            else
            {
                Log.d("MultiplayerIngame", "WE ARE NOT MASTER. master id: " + mMasterParticipantofThisRoom);
                mIsMaster = 0;
            }
        }
        else
        {
            Log.d("MultiplayerIngame", "updateMasterParticipantofThisRoom ENDED: no mParticipants");
            // A null participant list resets both the stored master and the flag to the "can't be
            // sure" state.
            mMasterParticipantofThisRoom = null;
            mIsMaster = -1;
        }
    }

    public String getNameForNo(int no)
    {
        // An unknown number yields a null participant, and the next call then throws
        // NullPointerException.
        Participant p = mPlayerIDtoParticipant.get(no);
        String fullName = p.getDisplayName();

        //now cut everything after "first space"
        if (fullName.contains(" "))
        {
            // Only the part before the first space is kept. Example: "Ann Lee" becomes "Ann", and
            // a name without spaces is returned whole.
            fullName = fullName.substring(0, fullName.indexOf(" "));
        }

        return fullName;
    }

    public String getIdForNo(int no)
    {
        // Like getNameForNo, an unknown number makes this throw NullPointerException.
        Participant p = mPlayerIDtoParticipant.get(no);
        return p.getParticipantId();
    }

    // returns -1 if was not found in ID map
    public int getPlayerNoForParticipantID(String participantID)
    {
        Integer playerID = mParticipantIDtoPlayerID.get(participantID);
        if (playerID == null)
        {
            return -1;
        }

        return playerID.intValue();
    }

    public boolean isPlayerDisconnectedManually(String roomID, int playerID)
    {
        boolean ret = false;

        // A null or different room id always gives false, so stale entries from a previous room
        // never count.
        if (roomID != null && roomID.equals(mManuallyDisconnectedPlayersRoomID))
        {
            ret = mManuallyDisconnectedPlayersIDs.contains(playerID);
        }
        return ret;
    }

    public HashSet<Integer> getManuallyDisconnectedPlayers(String roomID)
    {
        HashSet<Integer> ret = mManuallyDisconnectedPlayersIDsEMPTYSET;
        if (roomID != null && roomID.equals(mManuallyDisconnectedPlayersRoomID))
        {
            ret = mManuallyDisconnectedPlayersIDs;
        }
        return ret;
    }

    public void disconnectPlayerManuallyFromCurrentRoom(int playerID)
    {
        String roomId = MP.mRoomId;

        if (roomId == null)
        {
            Log.d("MultiplayerIngame", "ERROR, Tried to disconnect player, but room argument was null.");
            return;
        }

        // The first manual disconnection in a new room discards the set recorded for the previous
        // room before adding this player.
        if (mManuallyDisconnectedPlayersRoomID == null || !roomId.equals(mManuallyDisconnectedPlayersRoomID))
        {
            //now we have a new room, maybe, clear manual discs
            mManuallyDisconnectedPlayersIDs.clear();
            mManuallyDisconnectedPlayersRoomID = roomId;
        }
        mManuallyDisconnectedPlayersIDs.add(playerID);
        Log.d("MultiplayerIngame", "Info: disconnected player manually, playerID: " + playerID + ", total disconnected manually now: " + mManuallyDisconnectedPlayersIDs.size());

        //update room
        updateMasterOnDisconnection(null);
    }

    public void updateRoomInitialMP(Room room)
    {
        // The room argument is not read; the maps and the master both come from
        // MP.mParticipantsAtStart. Maps must be built first because the election looks up player
        // numbers in them.
        if (MP.mParticipantsAtStart != null)
        {
            updateIDMapsInitial(true);
            updateIsThisDeviceMasterImpl(MP.mParticipantsAtStart);
        }
        else
        {
            Log.d("MultiplayerIngame", "ROOMUPDATE: ERROR ERROR ERROR ERROR ERROR in updateRoomMP, mParticipants is null!");
        }
    }

    /**
     * Counts joined participants from the start list using the statuses held there, not from the
     * refreshed list.
     */
    public int getAmountOfConnectedPlayers()
    {
        int amount = 0;
        if (MP.mParticipantsAtStart == null)
        {
            amount = 0;
        }
        else
        {
            for (Participant p : MP.mParticipantsAtStart)
            {
                if (p.getStatus() == Participant.STATUS_JOINED)
                {
                    amount++;
                }
            }
        }

        return amount;
    }

    public int getMastersID()
    {
        // Gives -1 when no master has been elected yet or when its id has no player number.
        int mastersID = -1;
        if (mMasterParticipantofThisRoom != null)
        {
            Integer masterID = mParticipantIDtoPlayerID.get(mMasterParticipantofThisRoom.getParticipantId());
            if (masterID != null)
            {
                mastersID = masterID.intValue();
            }
        }
        return mastersID;
    }

    //if "room" is NULL, MP.mParticipantsRefreshed should be updated right before calling this
    public void updateMasterOnDisconnection(Room room)
    {
        // Nothing happens until updateRoomInitialMP has elected a first master.
        if (mMasterParticipantofThisRoom != null)
        {
            if (room != null)
            {
                // The election runs on the room's list first, and that list is then stored as the
                // refreshed list for later broadcasts and elections.
                updateIsThisDeviceMasterImpl(room.getParticipants());
                MP.mParticipantsRefreshed = room.getParticipants();
            }
            else
            {
                updateIsThisDeviceMasterImpl(MP.mParticipantsRefreshed);
            }
        }
    }
}
