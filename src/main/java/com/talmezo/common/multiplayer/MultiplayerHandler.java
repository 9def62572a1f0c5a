/*
 * Runs the Google Play Games real-time multiplayer flow for a game whose screens and rules live in
 * native code, and reports each step through the NATIVE methods. A session starts in
 * startQuickGame, in inviteFriends (via onActivityResult), or in acceptInviteToRoom (from the
 * inbox or on sign-in); each calls createRoomConfig, which installs a fresh
 * SingleRoomStatusUpdateListener as mActiveListener and sends messages to mpIngameLogic. Room
 * callbacks are expected in the order onRoomCreated or onJoinedRoom, then onConnectedToRoom, then
 * onRoomConnected, and each stage only accepts the room the previous stage recorded. Peer
 * callbacks turn participant ids into player numbers through mpIngameLogic. Every exit goes
 * through leaveRoom_DontNotifyNativeAPI, which asks the service to leave, remembers left room ids
 * and resets the shared state in clearAllVariables.
 */
package com.talmezo.common.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;
import com.talmezo.common.KaniGooglePlayServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Besides the invitation callbacks of the interface, the room callbacks here take the
 * SingleRoomStatusUpdateListener that reported them as their last argument, so events from older
 * rooms can be told apart from the current one.
 */
public class MultiplayerHandler implements OnInvitationReceivedListener {
	
	static final String TAG = "MultiplayerHandler";
	static final boolean ENABLE_DEBUG = false;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; they must stay
	 * distinct from any other request codes the activity uses.
	 */
	static final int RC_SELECT_PLAYERS = 22222;
	static final int RC_INVITATION_INBOX = 22223;
	static final int RC_WAITING_ROOM = 22224;
	/**
	 * Set only once onConnectedToRoom or initRoomVariables accepts a room; null means there is no
	 * connected room, which isRoomConnectedOk and the peer callbacks rely on.
	 */
	String mRoomId = null;
	
	// debug state
	Room mDebugRoom = null;
	/**
	 * Listener made by the latest createRoomConfig call; onDisconnectedFromRoom leaves only when
	 * the disconnect comes from this listener.
	 */
	SingleRoomStatusUpdateListener mActiveListener = null;
	/**
	 * Room from the latest successful create or join, before it is connected; later callbacks are
	 * compared with its id to drop events for other rooms.
	 */
	Room mLastCreatedOrJoinedRoom = null;
	/**
	 * True from issuing a create until the room is created or connected; while it is true,
	 * onConnectedToRoom for a non-matching room triggers a leave.
	 */
	boolean mWaitingForRoomToBeCreated = false;
	boolean mSomebodyDisconnectedDuringRoomJoining = false;
	/**
	 * Wall-clock milliseconds of the last startQuickGame call and of the last successful
	 * onRoomCreated.
	 */
	long mTimeOfQuickGameCalled = 0;
	long mTimeOfRoomCreatedOk = 0;
	/**
	 * Ids of rooms a leave was issued or confirmed for; leaveRoom_DontNotifyNativeAPI skips the
	 * last created room if its id is here.
	 */
	HashSet<String> mLeftRooms = new HashSet<String>();
	
	/**
	 * Both lists are filled from room.getParticipants() when a room is accepted and nulled by
	 * clearAllVariables; the start list's size is the player count given to native.
	 */
	ArrayList<Participant> mParticipantsAtStart = null; //=initial list of players who will play this game.
	ArrayList<Participant> mParticipantsRefreshed = null;
	
	/**
	 * This player's participant id in the current room, found from the signed-in player id.
	 */
	String mMyId = null;
	/**
	 * Only the most recent pushed invitation is kept; it is cleared when that invitation is
	 * removed, accepted, or the session state is reset.
	 */
	String mIncomingInvitationId = null;
	/**
	 * Variant stored by inviteFriends, because the select-players result arrives later in
	 * onActivityResult and needs it to build the room.
	 */
	int mVariantCodeDeltaForInvites = -1;
	
	/**
	 * In-game logic that receives real-time messages and keeps the participant-to-player-number
	 * maps the peer callbacks look up.
	 */
	public MultiplayerInGameLogic mpIngameLogic = new MultiplayerInGameLogic(this);
	/**
	 * Listener for each created or joined room, keyed by room id, so a leave can pass the listener
	 * that belongs to that room.
	 */
	Hashtable<String, SingleRoomStatusUpdateListener> mListeners = new Hashtable<String, SingleRoomStatusUpdateListener>();
	
	/**
	 * Native callbacks into the game; calling any of them needs the native library that implements
	 * them to be loaded.
	 */
	native public void showWaitingRoomNATIVE();
	native public void startMultiplayerGameNATIVE(int playerCount, int playerNo);
	native public void stopWaitingNATIVE(int error);
	native public void onPeerDeclinedNATIVE(String participantId);
	native public void onPeerConnectedNATIVE(int playerId);
	native public void onPeerDisconnectedNATIVE(int playerId);
	native public void onRoomConnectedOkNATIVE();
	native public void invitationsLoaded();
	native public void messageReceivedNATIVE(byte[] data, int playerId, int isReliable);
	native public void friendsInvitedWaitingForJoin(int variation);
	
	/**
	 * Quick match by auto-matching only: totals become opponent counts, e.g. minPlayers 2 and
	 * maxPlayers 4 ask for 1 to 3 opponents with exclusive bitmask 0. Returning true only means
	 * the create request was sent; the result arrives in onRoomCreated. Any exception is sent to
	 * analytics and gives false.
	 */
	public boolean startQuickGame(int minPlayers, int maxPlayers, int variantCodeTotal)
	{
		try
		{
			Log.d(TAG, " DDDDDDD: startQuickGame:"+minPlayers+", "+maxPlayers+", variant: "+variantCodeTotal+", prevRoom: "+mRoomId+", myID: "+mMyId+", lastCreatedRoom: "+mLastCreatedOrJoinedRoom);
			//Auto-match criteria means that Google Play will select players for you
			mTimeOfQuickGameCalled = System.currentTimeMillis();

			final int MIN_OPPONENTS = minPlayers - 1; //total -1 for self
			final int MAX_OPPONENTS = maxPlayers - 1; //total -1 for self
			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
			
			// build the room config:
			RoomConfig.Builder rtmConfigBuilder = createRoomConfig(variantCodeTotal);
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			
			// kick the match off:
			mWaitingForRoomToBeCreated = true;
			Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
			
			return true;
		} catch(Exception e)
		{
		    KaniAnalytics.sendGoogleAnalyticsEventNew("error", "startquick", e.getMessage(), 1);
		    return false;
		}
	}
	
	/**
	 * Every Games API call in this class takes the client held by the base activity.
	 */
	public GoogleApiClient getApiClient()
	{
		return Common.mBaseActivity.getApiClient();
	}

	@Override
	public void onInvitationReceived(Invitation invitation) 
	{
		// Stores the id so onInvitationRemoved can clear it, then tells native that invitation
		// data changed.
		mIncomingInvitationId = invitation.getInvitationId();
		invitationsLoaded();
		Log.e(TAG, " DDDDDDD: onInvitationReceived:"+invitation.getInviter().getDisplayName());
	}
	
	@Override
	public void onInvitationRemoved(String invitationId) 
	{
		// The stored id is cleared only when the removed invitation is the stored one; any other
		// removal just logs.
		if (mIncomingInvitationId != null)
		{
			if (mIncomingInvitationId.equals(invitationId))
			{
				mIncomingInvitationId = null;
				Log.e(TAG, " DDDDDDD: onInvitationRemoved 1");
			}
			else
			{
				Log.e(TAG, " DDDDDDD: onInvitationRemoved 2");
			}
		}
		else
		{
			Log.e(TAG, " DDDDDDD: onInvitationRemoved 2");
		}
	}

    // Called when we successfully leave the room (this happens a result of voluntarily leaving
    // via a call to leaveRoom(). If we get disconnected, we get onDisconnectedFromRoom()).
    public void onLeftRoom(int statusCode, String roomId, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
        Log.d(TAG, "DDDDDDD onLeftRoom, code " + statusCode + " leftroom:"+roomId);
        mLeftRooms.add(roomId);
        leaveRoom_DontNotifyNativeAPI();
    }
    
	/**
	 * Last connection stage. On a non-OK status a dialog is shown except for the three network
	 * statuses, and leaveRoom passes the status to native. On OK the room is accepted only when
	 * mRoomId, set earlier by onConnectedToRoom, equals its id; then room data and in-game logic
	 * are refreshed and native is told. A differing id is only logged, and a missing mRoomId makes
	 * the handler leave that room quietly.
	 */
	public void onRoomConnected(int statusCode, Room room, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
		Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDD onRoomConnected("+statusCode+", "+room+")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** ROOMUPDATE: Error: onRoomConnected, status " + statusCode);
            // A failed operation, no network data and a failed connection skip the dialog. Every
            // non-OK status still leaves the room and passes the code to native.
            if (statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED && statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA && statusCode != GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED)
            {
            	showSimpleDialog("Unexpected error occured in connecting to a multiplayer room, errorCode: "+statusCode);
            }
            leaveRoom(statusCode);
            return;
        }
        
        if (room == null)
        {
        	Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected but room is null! skip!");
        	return;
        }
        
        if (mRoomId != null)
        {
        	if (mRoomId.equals(room.getRoomId()) == false)
        	{
        		Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected BUT WE ALREADY HAVE A NON MATCHING ROOM! oldroomID: "+mRoomId);
        	}
        	else
        	{
        		mWaitingForRoomToBeCreated = false;
        		updateRoomInitial(room);
        		// Cleared while a room is live; clearAllVariables, inviteFriends and viewInvites
        		// also write this GameHelper flag.
        		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
        		onRoomConnectedOkNATIVE();
        	}
        }
        else
        {
        	Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected BUT WE DONT HAVE A mRoomid! skipping!");
    		leaveRoom_DontNotifyNativeAPI_Impl(room.getRoomId());
        	return;
        }
    }
    
    /**
     * Invitee path after accepting an invitation. On failure native first gets a decline (inactive
     * room) or a dialog, then leaveRoom reports the status. On success the room's listener is
     * stored and the room becomes the one later callbacks must match, the screen is kept on and
     * the native waiting room is shown; an OK status with a null room does nothing.
     */
    public void onJoinedRoom(int statusCode, Room room, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
		Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDDD onJoinedRoom("+statusCode+", "+room+") lastCreatedRoom: "+mLastCreatedOrJoinedRoom);
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onJoinedRoom, status " + statusCode);
            // An inactive room is reported to native as a decline with the placeholder id "tmp",
            // then handled like the other failures.
            if (statusCode == GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM)
            {
            	onPeerDeclinedNATIVE("tmp");
            }
            else
            {
	            if (statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED && statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA && statusCode != GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED)
	            {
	            	showSimpleDialog("Unexpected error occured in joining to a multiplayer room, errorCode: "+statusCode);
	            }
            }
            leaveRoom(statusCode);
            return;
        }
        
        if (room != null)
        {
	        if (mLastCreatedOrJoinedRoom != null)
	        {
	        	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDDD onJoinedRoom ERROR, already has mLastCreatedOrJoinedRoom, new room: "+room);
	        }
        	// Stored so leaveRoom_DontNotifyNativeAPI_Impl can pass this room's own listener to
        	// leave.
        	mListeners.put(room.getRoomId(), singleRoomStatusUpdateListener);
    		mLastCreatedOrJoinedRoom = room;
        	
        	Common.keepScreenOnAnyThread();
            showWaitingRoom(room);
        }
    }
    
    /**
     * Creator path. A failed create leaves no room behind, so it skips the leave call and just
     * stops native waiting and the screen-on request; success records the room and listener as in
     * onJoinedRoom and notes the time.
     */
    public void onRoomCreated(int statusCode, Room room, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
    	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDD onRoomCreated("+statusCode+", "+room+")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            
            if (statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED && statusCode != GamesStatusCodes.STATUS_REAL_TIME_CONNECTION_FAILED && statusCode != GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA)
            {
            	showSimpleDialog("Unexpected error occured in creating a multiplayer room, errorCode: "+statusCode);
            }
            stopWaitingNATIVE(statusCode);
            Common.stopKeepingScreenAnyThread();
            return;
        }
        
        mWaitingForRoomToBeCreated = false;
    	mListeners.put(room.getRoomId(), singleRoomStatusUpdateListener);
		mLastCreatedOrJoinedRoom = room;
		mTimeOfRoomCreatedOk = System.currentTimeMillis();
		
		showWaitingRoom(room);
		Common.keepScreenOnAnyThread();
    }
    
	/**
	 * Accepts only the room equal to mLastCreatedOrJoinedRoom, and this is where mRoomId is first
	 * set, so onRoomConnected depends on this call coming first. Participant lists and this
	 * player's participant id are captured here. A non-matching or null room makes the handler
	 * leave with error 0 if a create is pending, and is otherwise ignored.
	 */
	public void onConnectedToRoom(Room room, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
		
		if (room != null && mLastCreatedOrJoinedRoom != null && room.getRoomId().equals(mLastCreatedOrJoinedRoom.getRoomId()))
		{
			Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom, newRoom: "+room.getRoomId()+", current mRoomID: "+mRoomId);
			mWaitingForRoomToBeCreated = false;
	        
	        mDebugRoom = room;
	        mRoomId = room.getRoomId();
            mParticipantsAtStart = room.getParticipants();
            mParticipantsRefreshed = room.getParticipants();
	    	mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
	        Log.d(TAG, "    Room ID: " + mRoomId);
	        Log.d(TAG, "    My ID " + mMyId);
	        Log.d(TAG, "    << ROOMUPDATE: CONNECTED TO ROOM>>");
		}
		else
		{
			if (mWaitingForRoomToBeCreated)
			{
				Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom but ignoring call, mWaitingForRoomToBeCreated IS TRUE. Room: "+room+", mLastCreatedRoom: "+mLastCreatedOrJoinedRoom);
				// mRoomId may still be null here, so the leave falls through to the last created
				// or joined room.
				leaveRoom(0);
			}
			else
			{
				Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom but ignoring call, room null or not matching last created room. room arg: "+room);
			}
		}
    }

	/**
	 * Leaves only when the reporting listener equals mActiveListener, the one from the latest
	 * createRoomConfig; disconnects reported by older rooms' listeners are ignored, and a null
	 * listener is only logged.
	 */
	public void onDisconnectedFromRoom(Room room, SingleRoomStatusUpdateListener singleRoomStatusUpdateListener) {
		if (room == null)
		{
			Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onDisconnectedFromRoom, ROOM IS NULL! mRoomID: "+mRoomId);
		}
		else
		{
			Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onDisconnectedFromRoom: "+room.getRoomId()+", mRoomID: "+mRoomId);
			if (singleRoomStatusUpdateListener != null && mActiveListener != null)
			{
				if (singleRoomStatusUpdateListener.equals(mActiveListener))
				{
					leaveRoom(0);
				}
			}
			else
			{
				Log.d(TAG, "ROOMSTATUS: onDisconnectedFromRoom ERROR: "+singleRoomStatusUpdateListener+", "+mActiveListener);
			}
		}
    }
    
    /**
     * Both dialog helpers build a simple dialog through the base activity's GameHelper;
     * showGameError adds an "ERROR: " prefix.
     */
    void showGameError(String error)
    {
    	GameHelper gh = Common.mBaseActivity.getGameHelper();
    	gh.makeSimpleDialog("ERROR: "+error).show();
    }
    
    void showSimpleDialog(String text)
    {
    	GameHelper gh = Common.mBaseActivity.getGameHelper();
    	gh.makeSimpleDialog(text).show();
    }
    
    /**
     * A decline in the last created or joined room is sent to native once, with the placeholder id
     * "tmp"; the declined ids in the list are not passed on.
     */
    public void onPeerDeclined(Room room, List<String> arg1) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerDeclined: "+room);
    	if (room != null)
    	{
		    if (mLastCreatedOrJoinedRoom != null)
		    {
		    	if (mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId()))
		    	{
					onPeerDeclinedNATIVE("tmp");
		    	}
		    }
    	}
    }

    public void onPeerInvitedToRoom(Room room, List<String> arg1) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerInvitedToRoom: "+room);
    }

    /**
     * Before connection (mRoomId null) no player numbers exist, so a matching room gives a single
     * onPeerConnectedNATIVE(-1) however many joined. After connection the room is refreshed first,
     * then native gets one call per participant with its number or -1.
     */
    public void onPeerJoined(Room room, List<String> participantIds) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined: "+room);

    	if (room == null)
    	{
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined, but argu0 room was null!! FAIL");
    	}
    	else if (mRoomId == null)
    	{
    		boolean argumentMatchesCreatedRoom = (mLastCreatedOrJoinedRoom != null) && (mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId()));
        	if (argumentMatchesCreatedRoom)
        	{
        		onPeerConnectedNATIVE(-1);
        	}
        	else
        	{
        		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined, but argument doesnt match last created room! Was room already left: "+mLeftRooms.contains(room.getRoomId())+", paramRoomInfo: "+room);
        	}
    	}
    	else
    	{
	        // Refreshing before the lookups lets participants who just joined get a player number.
	        updateRoomInitial(room);
	
	        for (String cur : participantIds)
	        {
	        	Integer id = this.mpIngameLogic.getPlayerNoForParticipantID(cur);
	        	if (id != null)
	        	{
	        		onPeerConnectedNATIVE(id);
	        	}
	        	else
	        	{
	        		// participant without a known player number
	        		onPeerConnectedNATIVE(-1);
	        	}
	        }
    	}
    }

    /**
     * Reports each leaving participant's player number, or -1 if it has none, then lets
     * mpIngameLogic update the master from the room, but only in a connected room whose
     * participants were recorded. Unlike the join path the room is not refreshed first, so lookups
     * use the existing maps.
     */
    public void onPeerLeft(Room room, List<String> participantIds) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerLeft: "+room);
        for (String cur : participantIds)
        {
        	Integer id = this.mpIngameLogic.getPlayerNoForParticipantID(cur);
        	if (id != null)
        	{
        		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerLeft ID: "+id);
        		onPeerDisconnectedNATIVE(id);
        	}
        	else
        	{
        		// participant without a known player number
        		onPeerDisconnectedNATIVE(-1);
        	}
        }
        if (mRoomId != null && mParticipantsAtStart != null)
        {
        	mpIngameLogic.updateMasterOnDisconnection(room);
        }
    }

    /**
     * Same as the connected branch of onPeerJoined; before connection the event is only logged.
     */
    public void onPeersConnected(Room room, List<String> participantIds) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersConnected.");
    	if (mRoomId == null)
    	{
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersConnected, but room was null! Printing if room was already left: "+mLeftRooms.contains(room.getRoomId())+", paramRoomInfo: "+room);
    	}
    	else
    	{
	        updateRoomInitial(room);
	
	        for (String cur : participantIds)
	        {
	        	Integer id = this.mpIngameLogic.getPlayerNoForParticipantID(cur);
	        	if (id != null)
	        	{
	        		onPeerConnectedNATIVE(id);
	        	}
	        	else
	        	{
	        		// participant without a known player number
	        		onPeerConnectedNATIVE(-1);
	        	}
	        }
    	}
    }

    /**
     * Mirrors onPeerLeft for connection loss: per-participant native notices, then the master
     * update in a connected room.
     */
    public void onPeersDisconnected(Room room, List<String> participantIds) {
    	Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersDisconnected: "+room);
        for (String cur : participantIds)
        {
        	Integer id = this.mpIngameLogic.getPlayerNoForParticipantID(cur);
        	if (id != null)
        	{
        		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersDisconnected ID: "+id);
        		onPeerDisconnectedNATIVE(id);
        	}
        	else
        	{
        		// participant without a known player number
        		onPeerDisconnectedNATIVE(-1);
        	}
        }
        if (mRoomId != null && mParticipantsAtStart != null)
        {
        	mpIngameLogic.updateMasterOnDisconnection(room);
        }
    }
    
    // The waiting room UI is shown by the native side.
    void showWaitingRoom(Room room) {
        // Called on both create and join success paths.
        Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD showWaitingRoom NEW");
        this.showWaitingRoomNATIVE();
    }
    
    /**
     * Overwrites every current-room field from room and clears the waiting flag. An invalid status
     * or a differing mRoomId is only logged; the assignments still run, so the newest room wins.
     */
    void initRoomVariables(Room room)
    {
    	if (room == null || (room != null && room.getStatus() == -1))
        {
        	Log.e(TAG, " ROOMUPDATE: DDDDDDD: initRoomVariables, BUT ROOM INVALID, SKIP UPDATE. room: "+room);
        }
    	
    	if (mRoomId != null)
    	{
    		if (mRoomId.equals(room.getRoomId()) == false)
    		{
    			Log.e(TAG, " ROOMUPDATE: DDDDDDD: ERROR ERROR initRoomVariables, ROOM IDS DONT MATCH! "+mRoomId+", "+room.getRoomId());
    		}
    	}
    	
    	Log.e(TAG, " ROOMUPDATE: DDDDDDD: initRoomVariables, NEW ROOM ID: "+room.getRoomId());
    	
    	mWaitingForRoomToBeCreated = false;
    	mDebugRoom = room;
        mRoomId = room.getRoomId();
        mParticipantsAtStart = room.getParticipants();
        mParticipantsRefreshed = room.getParticipants();
    	mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
    }
    
    /**
     * Guards null before initRoomVariables, then always hands the room, even null, to the in-game
     * logic so both sides see the same room.
     */
    void updateRoomInitial(Room room)
    {
    	if (room != null)
    	{
    		initRoomVariables(room);
    	}
    	else
    	{
    		Log.e(TAG, " ROOMUPDATE: DDDDDDD: updateRoom FAIL FAIL, ROOM IS NULL! existing mRoomID: "+mRoomId);
    	}
        this.mpIngameLogic.updateRoomInitialMP(room);
    }
    
	/**
	 * Returns whether the request code and result were handled. RC_SELECT_PLAYERS counts as
	 * handled for any response; a non-OK inbox result reloads the invitation count; for the
	 * waiting room, OK starts the game, leave or cancel leave with error 0, and any other code is
	 * unhandled.
	 */
	public boolean onActivityResult(int requestCode, int responseCode,
            Intent intent) {
    	boolean handled = true;
        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI -- ready to create the room
            	if (responseCode == Activity.RESULT_OK)
            	{
            		handleSelectPlayersResult(responseCode, intent, mVariantCodeDeltaForInvites);
            	}
            	Log.d(TAG, "onActivityResult: RC_SELECT_PLAYERS, code: "+responseCode);
                break;
            case RC_INVITATION_INBOX:
                // we got the result from the "select invitation" UI (invitation inbox). We're
                // ready to accept the selected invitation:
            	Log.d(TAG, "onActivityResult: RC_INVITATION_INBOX");
            	if (responseCode == Activity.RESULT_OK)
            	{
            		handleInvitationInboxResult(responseCode, intent);
            	}
            	else
            	{
    				loadInvitations();
            	}
                break;
            case RC_WAITING_ROOM:
                if (responseCode == Activity.RESULT_OK) {
                    // (start game)
                    Log.d(TAG, "Starting game (waiting room returned OK).");
                    // The player count is the size of the participant list captured at connection,
                    // e.g. 3 participants and mPlayerNo 1 send (3, 1).
                    startMultiplayerGameNATIVE(mParticipantsAtStart.size(), mpIngameLogic.mPlayerNo);
                } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // player indicated that they want to leave the room
                    Log.d(TAG, "onActivityResult: RESULT LEFT ROOM");
                    leaveRoom(0);
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    // Dialog was cancelled (user pressed back key, for instance). In our game,
                    // this means leaving the room too.
                    Log.d(TAG, "onActivityResult: RESULT CANCELLED");
                    leaveRoom(0);
                }
                else
                {
                	handled = false;
                }
                break;
            default:
            	handled = false;
            	break;
        }
        return handled;
    }
    
    /**
     * Reads the chosen invitation from the "invitation" extra and accepts it. Any exception clears
     * the waiting flag and stops native waiting with code 9000.
     */
    private void handleInvitationInboxResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            return;
        }

        try
        {
	        Log.d(TAG, "Invitation inbox UI succeeded.");
	        Invitation inv = data.getExtras().getParcelable("invitation");
	
	        // accept invitation
	        acceptInviteToRoom(inv);
        }
        catch(Exception exc)
        {
        	mWaitingForRoomToBeCreated = false;
        	Log.d(TAG, "Error in creating room!");
        	exc.printStackTrace();
			stopWaitingNATIVE(9000);
			return;
        }
    }
    
    // Handle the result of the "Select players UI" we launched when the user clicked the
    // "Invite friends" button. We react by creating a room with those players.
    private void handleSelectPlayersResult(int response, Intent data, final int variantCode) {
        if (response != Activity.RESULT_OK) {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            return;
        }
        
        try
        {
	        Log.d(TAG, "Select players UI succeeded.");
	
	        // get the invitee list
	        final ArrayList<String> invitees = data.getStringArrayListExtra("players");
	        Log.d(TAG, "Invitee count: " + invitees.size());
	
	        // get the automatch criteria
	        Bundle autoMatchCriteria = null;
	        int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
	        int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
	        final int inviteesCount = invitees.size();
	        
	        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
		        final int MAX_KANI_PLAYERS = 4;
		        // Fills the free seats up to four: 1 invitee gives 4 - 1 - 1 = 2, so min and max
		        // both become 2; 3 invitees give 0. A negative result leaves the UI's values in
		        // place.
		        int maxAmountOfAutoMatches = MAX_KANI_PLAYERS - inviteesCount - 1; //this user.
		        if (maxAmountOfAutoMatches >= 0)
		        {
		        	minAutoMatchPlayers = maxAutoMatchPlayers = maxAmountOfAutoMatches;
		        	Log.d(TAG, "setting automatch amount to: "+maxAmountOfAutoMatches);
		        }
		        
	            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
	                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
	            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
	        }
	
	        // create the room
	        Log.d(TAG, "Creating room...");
	        RoomConfig.Builder rtmConfigBuilder = createRoomConfig(variantCode);
	        rtmConfigBuilder.addPlayersToInvite(invitees);
	        if (autoMatchCriteria != null) {
	            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
	        }
	        // Set before create so onConnectedToRoom can drop unrelated rooms during the wait.
	        mWaitingForRoomToBeCreated = true;
	        Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
	        Log.d(TAG, "Room created, waiting for it to be ready...");
	        
	        // Tells native which variant it is waiting on.
	        friendsInvitedWaitingForJoin(variantCode);
        }
        catch(Exception exc)
        {
        	mWaitingForRoomToBeCreated = false;
        	Log.d(TAG, "Error in creating room!");
        	exc.printStackTrace();
			stopWaitingNATIVE(9000);
			return;
        }
    }
    
    /**
     * A null id does nothing. The id is recorded as left even when the client is not connected;
     * when connected, the room's stored listener, or a new one if none was stored, is set inactive
     * and passed to the leave call.
     */
    private void leaveRoom_DontNotifyNativeAPI_Impl(String idToLeave)
    {
    	if (idToLeave != null)
    	{
    		mLeftRooms.add(idToLeave);
    		if (KaniGooglePlayServices.currentlyConnected())
    		{
    			SingleRoomStatusUpdateListener listener = mListeners.get(idToLeave);
    			if (listener == null)
    			{
    				Log.d(TAG, "leaveRoom_DontNotifyNativeAPI_Impl, ERROR, NO LISTENER FOR mRoomID: "+mRoomId+", mLastCreated: "+mLastCreatedOrJoinedRoom);
    				listener = new SingleRoomStatusUpdateListener(this);
    			}
    			listener.setActive(false);
    			Games.RealTimeMultiplayer.leave(getApiClient(), listener , idToLeave);
    		}
    	}
    }
    
    /**
     * Leaves one target, by priority: the connected room, else the last created or joined room if
     * not yet left, else the active listener's pending creation is cancelled. In every case
     * session state is then reset and the screen-on request dropped.
     */
    private void leaveRoom_DontNotifyNativeAPI() {
    	Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, mRoomID: "+mRoomId+", mLastCreated: "+mLastCreatedOrJoinedRoom);
        if (mRoomId != null) 
        {
        	leaveRoom_DontNotifyNativeAPI_Impl(mRoomId);
            mRoomId = null;
            mDebugRoom = null;
        }
        else if (mLastCreatedOrJoinedRoom != null && mLeftRooms.contains(mLastCreatedOrJoinedRoom.getRoomId()) == false)
	    {
        	Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, quitting createdRoom: "+mLastCreatedOrJoinedRoom.getRoomId());
        	leaveRoom_DontNotifyNativeAPI_Impl(mLastCreatedOrJoinedRoom.getRoomId());
		    mLastCreatedOrJoinedRoom = null;
	    } else if (mActiveListener != null)
	    {
        	mActiveListener.cancelRoomCreating();
	    }

        clearAllVariables();
        
        Common.stopKeepingScreenAnyThread();
    }
    
    /**
     * Resets session fields, gives mpIngameLogic new empty maps, sets its master and player number
     * to -1 and turns the GameHelper flag back on. mRoomId, mLastCreatedOrJoinedRoom, mListeners
     * and mLeftRooms are not touched here.
     */
    public void clearAllVariables()
    {
    	mWaitingForRoomToBeCreated = false;
        mParticipantsAtStart = null;
        mParticipantsRefreshed = null;
        this.mpIngameLogic.mParticipantIDtoPlayerID = new HashMap<String, Integer>();
        this.mpIngameLogic.mPlayerIDtoParticipant = new HashMap<Integer, Participant>();
        this.mpIngameLogic.mMasterParticipantofThisRoom = null;
        this.mpIngameLogic.mIsMaster = -1;
        this.mpIngameLogic.mPlayerNo = -1;
        mMyId = null;
        mIncomingInvitationId = null;
        GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
    }
    
    public void printRoomInfoDebug()
    {
    	Log.d(TAG, "PRINTROOMINFODEBUG: isMaster: "+mpIngameLogic.mIsMaster+", playerNo: "+mpIngameLogic.mPlayerNo+", waitingForRoomToBeCreated: "+mWaitingForRoomToBeCreated+", roomID: "+mRoomId);
    	Log.d(TAG, "    DEBUGROOM: "+mDebugRoom);
    	Log.d(TAG, "    mMasterPart: "+mpIngameLogic.mMasterParticipantofThisRoom);
    	Log.d(TAG, "    LASTCREATEDROOM: "+mLastCreatedOrJoinedRoom);
    }
    
    /**
     * Local leave, then stopWaitingNATIVE(error); callers pass 0 for user or disconnect exits and
     * the service status for failures.
     */
    public void leaveRoom(int error)
    {
    	leaveRoom_DontNotifyNativeAPI();

    	stopWaitingNATIVE(error);
    }
    
    /**
     * Same local leave without notifying native.
     */
    public void quitRoom()
    {
    	leaveRoom_DontNotifyNativeAPI();
    }
    
    /**
     * Stores the variant and opens the select-opponents UI for 1 to 3 opponents, the same
     * four-player cap as in handleSelectPlayersResult; the choice comes back in onActivityResult.
     * On error it reports analytics and alerts on the UI thread; both paths return true.
     */
    public boolean inviteFriends(int variantCodeTotal)
    {
    	GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
    	Log.d(TAG, "DDDDDDDDDDDD inviteFriends");
    	try
    	{
	    	mVariantCodeDeltaForInvites = variantCodeTotal;
	    	Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 3);
	        Common.mBaseActivity.startActivityForResult(intent, RC_SELECT_PLAYERS);
	        return true;
    	} catch(Exception e)
    	{
    		Log.d(TAG, "DDDDDDDDDDDD error inviteFriends");
		    KaniAnalytics.sendGoogleAnalyticsEventNew("error", "inviteFriends", e.getMessage(), 1);
    		Common.alertInUIThread("Error in inviting friends. Please make sure your Google Play Services are installed and working.");
    	}
    	return true;
    }
    
    /**
     * Opens the invitation inbox; the chosen invitation comes back in onActivityResult under
     * RC_INVITATION_INBOX.
     */
    public boolean viewInvites() 
    {
    	GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
    	Log.d(TAG, "DDDDDDDDDDDD viewInvites");
        Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        Common.mBaseActivity.startActivityForResult(intent, RC_INVITATION_INBOX);
        return true;
    }
    
    /**
     * -2 means never requested: the first call sets -1 and starts a load, so callers see -1 until
     * the callback stores the count. Later calls return the last stored value without reloading.
     */
    public int getAmountOfInvitations()
    {
    	if (mLastInvitationsAmount == -2)
    	{
        	mLastInvitationsAmount = -1;
    		loadInvitations();
    	}
    	
    	return mLastInvitationsAmount;
    }
    
    /**
     * Volatile so a count written by the result callback is visible to callers on other threads.
     */
    static volatile int mLastInvitationsAmount = -2;
    /**
     * Marks the count as loading (-1), then fills it asynchronously from the result; the buffer is
     * closed after reading its count. It always returns true once the request is sent.
     */
    public boolean loadInvitations()
    {
    	mLastInvitationsAmount = -1;
    	PendingResult<Invitations.LoadInvitationsResult> res = Games.Invitations.loadInvitations(getApiClient());
    	ResultCallback<Invitations.LoadInvitationsResult> callback = new ResultCallback<Invitations.LoadInvitationsResult>() {
			
			@Override
			public void onResult(Invitations.LoadInvitationsResult arg0) {
				InvitationBuffer buf = arg0.getInvitations();

				final int count = buf.getCount();
				mLastInvitationsAmount = count;
				Log.d(TAG, "DDDDDDDDDDDD loadInvitations.onResult, starting handle invitatons! count: "+count);
				buf.close();
			}
		};
    	
    	res.setResultCallback(callback);
    	return true;
    }
    
    
    /**
     * A null invitation is ignored, and a negative variant is rejected with a toast. Otherwise the
     * room is joined with the invitation's own variant so the config matches the inviter's; the
     * result arrives in onJoinedRoom, and the stored invitation id is cleared.
     */
    void acceptInviteToRoom(Invitation inv)
    {
    	if (inv == null)
    	{
    		Log.d(TAG, "DDDDDDDDDDDD acceptInviteToRoom, inv is null!");
    		return;
    	}
    	else
    	{
    		int inviteVariantCode = inv.getVariant();
    		if (inviteVariantCode < 0)
    		{
    			Common.makeToast("Error: Friends gameversion differs from ours.");
    			return;
    		}
    		else
    		{
		        Log.d(TAG, "DDDDDDDDDDDD acceptInviteToRoom: "+inv);
		
		        // accept the invitation
		        RoomConfig.Builder roomConfigBuilder = createRoomConfig(inv.getVariant());
		        roomConfigBuilder.setInvitationIdToAccept(inv.getInvitationId());
		        Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
		        
		        friendsInvitedWaitingForJoin(inviteVariantCode);
		        mIncomingInvitationId = null;
    		}
    	}
    }

    // Create a RoomConfigBuilder that's appropriate for your implementation
    RoomConfig.Builder createRoomConfig(int variantCode) {
    	SingleRoomStatusUpdateListener listener = new SingleRoomStatusUpdateListener(this);
    	mActiveListener = listener;
        RoomConfig.Builder builder = RoomConfig.builder(listener);
        builder.setMessageReceivedListener(this.mpIngameLogic);
        builder.setRoomStatusUpdateListener(listener);
        builder.setVariant(variantCode);
        return builder;
    }
    
    public boolean isRoomConnectedOk()
    {
    	// Connected means onConnectedToRoom accepted a room and no leave has cleared mRoomId
    	// since.
    	return mRoomId != null;
    }
    
    public boolean isConnectingOrCreatingRoom()
    {
    	// True from a pending create until a leave clears the room fields.
    	return mRoomId != null || mDebugRoom != null || mWaitingForRoomToBeCreated;
    }
    
    /**
     * Registers this handler for pushed invitations, then accepts the invitation held by the base
     * activity, or loads the count if there is none. The two try blocks keep a registration
     * failure from blocking invitation handling.
     */
    public void onSignInSucceeded()
    {
    	try
    	{
    		Games.Invitations.registerInvitationListener(getApiClient(), this);
    		Log.d(TAG, "onSignInSucceeded, REGISTERED FOR INVITATIONS OK!");
    	} catch(Exception e)
    	{
    		Log.d(TAG, "onSignInSucceeded, failed to register for invitations! "+e.getMessage());
    	}
    	
    	try
    	{
    		if (Common.mBaseActivity.getInvitation() != null)
    		{
    			Log.d(TAG, "onSignInSucceeded, starting to accept invitaton ");
    			acceptInviteToRoom(Common.mBaseActivity.getInvitation());
    		}
    		else
    		{
    			Log.d(TAG, "onSignInSucceeded, WE HAVE NO INVITES.");
    			loadInvitations();
    		}
    	} catch(Exception e)
    	{
    		Log.d(TAG, "onSignInSucceeded, failed to register to accept invitations! "+e.getMessage());
    	}
    }
}
