/*
 * Bridges static calls from game code to Google Play game services. Most entry points store their
 * arguments in shared static fields and post a message id to mHandler. handleMessageFromHandler
 * later reads those fields, checks Play services availability again, and calls the matching gps
 * method on mMain. Multiplayer queries skip the message step and call mMultiplayerHandler or its
 * mpIngameLogic directly, but only while currentlyConnected holds. The constructor must run first,
 * because every static entry point that checks mHandler does nothing until it is set.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.talmezo.common.multiplayer.MultiplayerHandler;

/**
 * All state is static, so the most recently constructed instance's handler, activity and Common
 * are the ones every static method uses.
 */
public class KaniGooglePlayServices implements IMessageHandler
{
    //**************
	// Messages
	//**************
	public static final int TEST_MESSAGE_ID = 9;
	private static final int SIGN_IN = 1;
	private static final int UPDATE_NEW_SCORES = 2; // Score updates
	private static final int SHOW_SCORES = 3;
	private static final int SHOW_ACHIEVEMENTS = 5;
	private static final int UNLOCK_ACHIEVEMENT = 6;
	private static final int INCREMENT_ACHIEVEMENT = 7;
	private static final int SIGN_OUT = 8;
	private static final int FORCE_LOGOUT = 11;
	private static final int MAKE_TOAST = 13;
	//*******************
	// Other variables
	//*******************
	public static Activity mMainActivity;
    public static Common mMain;
	public static WeakHandler mHandler;
	public static MultiplayerHandler mMultiplayerHandler;
	/**
	 * Hand-off slots: callers write mBoardId and mBoardScore, then post a message, and the handler
	 * reads whatever the slots hold when it runs. Two quick calls therefore both report the later
	 * values.
	 */
	static String mBoardId = null;
	/**
	 * Filled after a successful sign-in from the first word of the player's display name;
	 * getDefaultName substitutes "Player" while it is null.
	 */
	static String mDefaultName = null;
    static String mUsersEmail = null;
	static int mBoardScore = 0;
	static String mAchievementId = null;
	static int mAchievementSteps = 0;
	/**
	 * Chooses the follow-up after sign-in: 1 posts SHOW_SCORES, 2 posts SHOW_ACHIEVEMENTS, and any
	 * other value adds nothing beyond the score upload.
	 */
	static int mLogInAction = 0;
	/**
	 * Cached availability status read by currentlyConnected and isConnecting; it starts at 10,
	 * which is not ConnectionResult.SUCCESS, so both report false until a query returns SUCCESS.
	 */
	static int mGooglePlayServicesAvailable = 10;
	
	//##################################################################
	// MethodName: constructor - Public
	// Description: Create instance of this class
	//##################################################################
	public KaniGooglePlayServices(Activity mainActivity, Common main)
	{
		// The fields are assigned before the availability query so the static methods see a
		// complete setup. Forcing the query refreshes the cached status even if an earlier
		// instance had already stored SUCCESS.
		mMainActivity = mainActivity;
		mMain = main;
		mHandler = new WeakHandler(this);
		mMultiplayerHandler = new MultiplayerHandler();
		updateIsGooglePlayServicesAvailableIfNeeded(mMainActivity, true);
	}
	
	//##################################################################
	// MethodName: updateIsGooglePlayServicesAvailableIfNeeded - Public Static
	// Description: Queries availability when forced or while not yet available
	//##################################################################
	public static void updateIsGooglePlayServicesAvailableIfNeeded(Activity act, boolean forceUpdate)
	{
	    // Once the cache holds SUCCESS, later non-forced calls skip the query entirely; any other
	    // status is re-queried on each call.
	    try
	    {
	        if( forceUpdate || mGooglePlayServicesAvailable != ConnectionResult.SUCCESS )
	        {
                mGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
	        }
	    }
	    catch( Exception ex )
	    {
	        Log.e("KaniGPS", "Failed to query isGooglePlayServicesAvailable.", ex);
	    }
	}
	
	//##################################################################
	// MethodName: handleMessageFromHandler - Public
	// Description: This method will handle messages sent to Handler
	//##################################################################
	public void handleMessageFromHandler( Message msg ) 
	{
		// Each case queries Play services availability afresh instead of using the cache, so a
		// handled message acts only if services are usable at that moment.
		switch( msg.what ) 
		{			
			case UPDATE_NEW_SCORES:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					mMain.gpsUpdateScore(mBoardId, mBoardScore);
				}
				break;
			case SHOW_SCORES:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS && mMain.gpsIsConnected() )
				{
					mMain.gpsShowLeaderboards(mBoardId);
				}
				else
				{
					mHandler.sendEmptyMessage(SIGN_IN);
				}
				
				break;
			case UNLOCK_ACHIEVEMENT:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					mMain.gpsUnlockAchievement(mAchievementId);
				}
				break;
			case INCREMENT_ACHIEVEMENT:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					mMain.gpsIncrementAchievement(mAchievementId, mAchievementSteps);
				}
				break;
			case SHOW_ACHIEVEMENTS:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					mMain.gpsShowAchievements();
				}
				break;
			case SIGN_IN:
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
				if( status == ConnectionResult.SUCCESS )
				{
					System.out.println("GPS SIGN IN - Starting sign in...");
					mMain.gpsBeginSignIn();
				}
				else
				{
					System.out.println("GPS SIGN IN - Trying to show error dialog!!");
					// The status from the check above is passed to the dialog, so the dialog
					// matches that failure. Request code 0 is used. A status with no dialog shows
					// nothing.
					Dialog dlg = GooglePlayServicesUtil.getErrorDialog(status, mMainActivity, 0);
					if( dlg != null )
					{
						dlg.show();
					}
				}
				break;
			case SIGN_OUT:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					System.out.println("GPS SIGN OUT");
					mMain.gpsSignOut();
				}
				break;
			case FORCE_LOGOUT:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					System.out.println("FORCE LOGOUT");
					mMain.gpsForceLogOut();
				}
				break;
			// Starts a native multiplayer game with the fixed arguments 4 and 1, and only when
			// services are available.
			case TEST_MESSAGE_ID:
				if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS )
				{
					mMultiplayerHandler.startMultiplayerGameNATIVE(4, 1);
				}
				break;
			case MAKE_TOAST:
				try
				{
					// The instanceof test also rejects a null obj; the text travels in the message
					// itself, so each toast keeps its own string.
					if (msg.obj != null && msg.obj instanceof String && mMainActivity != null) 
					{
						Toast t = Toast.makeText(mMainActivity.getBaseContext(), (String) msg.obj, Toast.LENGTH_LONG);
						// The default message TextView is looked up and recoloured to white; any
						// exception from this lookup or from showing the toast is caught and
						// printed, and no toast appears.
						TextView v = (TextView) t.getView().findViewById(android.R.id.message);
						v.setTextColor(Color.WHITE);
						t.show();
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				break;
			default: break;
		}
	}
	
	//##################################################################
	// MethodName: onSignInFailed - Public
	//##################################################################
	public void onSignInFailed() 
	{
		// Only logs; it posts no messages and changes no state.
		System.out.println("onSignInFailed !!!!!!!!!!!!!!");
	}
	//##################################################################
	// MethodName: onSignInSucceeded - Public
	//##################################################################
	public void onSignInSucceeded() 
	{
		System.out.println("onSignInSucceeded, uploading scores");
		// The score upload is posted before the follow-up view, so the handler processes it first.
		// It sends the board and score last stored by gameServicesSignIn or
		// updateTopScoreLeaderboard.
		if( mHandler != null )
		{
			// Send scores
			mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);
			
			if(mLogInAction==1)
			{
				mHandler.sendEmptyMessage(SHOW_SCORES);
			}
			else if(mLogInAction==2)
			{
				mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
			}
			try 
			{
			    if( mMultiplayerHandler != null )
			    {
                    // The multiplayer handler is told of the sign-in before the name lookup, so
                    // its own setup does not depend on the lookup succeeding.
                    mMultiplayerHandler.onSignInSucceeded();
                    if( Games.Players.getCurrentPlayer( mMultiplayerHandler.getApiClient() ) != null )
                    {
                        GoogleApiClient apiClient = mMultiplayerHandler.getApiClient();
                        String name = Games.Players.getCurrentPlayer(apiClient).getDisplayName();
                        // Keeps only the text before the first space, e.g. "Ana Maria" becomes
                        // "Ana"; a name without spaces is used whole.
                        if( name.contains(" ") )
                        {
                            name = name.substring(0, name.indexOf(" "));
                        }
                        mDefaultName = mMain.processInputString(name);
                    }
			    }
			} 
			catch (Exception ex) 
			{
			    Log.e("KaniGPS", "Failed to query for getCurrentPlayer.", ex);
			}
		}
	}
	
	//##################################################################
	// MethodName: gameServicesSignIn - Public Static
	//##################################################################
	public static void gameServicesSignIn(String boardId, int scoreFirst, int logInAction)
	{
		if( mHandler != null )
		{
			// The first score is stored so that onSignInSucceeded can upload it after sign-in
			// completes; nothing is stored or posted until the constructor has run.
			mBoardId = boardId;
			mBoardScore = scoreFirst;
			mLogInAction = logInAction;

			System.out.println("Sign in android! Mode after successful log in : " + logInAction);
			mHandler.sendEmptyMessage(SIGN_IN);
		}
	}
	//##################################################################
	// MethodName: gameServicesSignOut - Public Static
	//##################################################################
	public static void gameServicesSignOut()
	{
		if( mHandler != null )
		{
			// Ordinary sign-out is posted only while connected, whereas gameServicesForceLogOut
			// posts regardless of connection state.
			if(currentlyConnected())
			{
				System.out.println("Sign out android!");
				mHandler.sendEmptyMessage(SIGN_OUT);
			}
		}
	}
	//##################################################################
	// MethodName: gameServicesForceLogOut - Public Static
	//##################################################################
	public static void gameServicesForceLogOut()
	{
		if(mHandler != null)
		{
			System.out.println("Sign out android force!");
			mHandler.sendEmptyMessage(FORCE_LOGOUT);
		}
	}
	
	//##################################################################
	// MethodName: updateTopScoreLeaderboard - Public Static
	//##################################################################
	public static void updateTopScoreLeaderboard(String boardId, int scoreAmount)
	{
		if( mHandler != null )
		{
			// No connection check here: the message is always posted, and the handler skips the
			// upload unless services are available.
			mBoardId = boardId;
			mBoardScore = scoreAmount;
			
			System.out.println("update scores for table " + boardId + " with score " + scoreAmount);
			
			mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);
		}
	}
	//##################################################################
	// MethodName: showLeaderboards - Public Static
	//##################################################################
	public static void showLeaderboards(String boardId)
	{
		if( mHandler != null )
		{
			// The board id is stored only when the request is posted, so a rejected call leaves
			// the previous board in place.
			if(currentlyConnected())
			{
				mBoardId = boardId;
				System.out.println("Show leaderboards!!");

				mHandler.sendEmptyMessage(SHOW_SCORES);
			}
		}
	}
	//##################################################################
	// MethodName: currentlyConnected - Public Static
	//##################################################################
	public static boolean currentlyConnected()
	{
		// Reports false when there is no handler or the cached status is not SUCCESS; only then
		// does it ask mMain whether it is connected.
		boolean connected = false;
		if(mHandler!=null)
		{
			if(mGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
			{
				connected = mMain.gpsIsConnected();
			}
		}
		return connected;
	}
	//##################################################################
	// MethodName: isConnecting - Public Static
	//##################################################################
	public static boolean isConnecting()
	{
		// Uses the same cached-status guard as currentlyConnected before asking mMain.
		boolean connecting = false;
		if(mHandler!=null)
		{
			if(mGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
			{
				connecting = mMain.gpsIsConnecting();
			}
		}
		return connecting;
	}
	
	//##################################################################
	// MethodName: showAchievements - Public Static
	//##################################################################
	public static void showAchievements()
	{
		if( mHandler != null )
		{
			// Unlike the SHOW_SCORES path, a disconnected call here is dropped rather than turned
			// into a sign-in.
			if(currentlyConnected())
			{
                System.out.println("showAchievements!!");
                mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);				
			}
		}
	}
	//##################################################################
	// MethodName: unlockAchievement - Public Static
	//##################################################################
	public static void unlockAchievement(String achievementId)
	{
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				// The id is stored only after the connection check passes, and the handler reads
				// it later when the message is processed.
				mAchievementId = achievementId;
				System.out.println("unlockAchievement " + achievementId);
				mHandler.sendEmptyMessage(UNLOCK_ACHIEVEMENT);				
			}
		}
	}
	//##################################################################
	// MethodName: incrementAchievement - Public Static
	//##################################################################
	public static void incrementAchievement(String achievementId, int steps)
	{
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				// Both slots are set before posting because the handler reads id and step count
				// together.
				mAchievementId = achievementId;
				mAchievementSteps = steps;
				System.out.println("incrementAchievement " + achievementId + " - "+ steps);
				mHandler.sendEmptyMessage(INCREMENT_ACHIEVEMENT);				
			}
		}
	}
    //##################################################################
    // MethodName: sendReliableMessage - Public Static
    //##################################################################
	public static void sendReliableMessage(byte[] messageData, int playerNo)
	{
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
			    try
			    {
    			    // A second check is made on the base activity's API client. If it reports
    			    // disconnected, the room is left with -1 and the message is dropped rather
    			    // than queued.
    			    if( !Common.mBaseActivity.getApiClient().isConnected() )
    			    {
    			        mMultiplayerHandler.leaveRoom(-1);
    			    }
    			    else
    			    {
    	                mMultiplayerHandler.mpIngameLogic.sendReliableMessage(messageData, playerNo);
    			    }
                }
                catch( Exception ex )
                {
                    Log.e("KaniGPS", "Failed to send reliable msg.", ex);
                }
			}
		}
	}
    //##################################################################
    // MethodName: sendUnreliableMessage - Public Static
    //##################################################################
	public static void sendUnreliableMessage(byte[] messageData, int playerNo)
	{
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
			    try
                {
    			    // Same pattern as sendReliableMessage; only the final send call differs.
    			    if( !Common.mBaseActivity.getApiClient().isConnected() )
    			    {
    			        mMultiplayerHandler.leaveRoom(-1);
    			    }
    			    else
    			    {
    	                mMultiplayerHandler.mpIngameLogic.sendUnreliableMessage(messageData, playerNo);
                    }
                }
                catch( Exception ex )
                {
                    Log.e("KaniGPS", "Failed to send unreliable msg.", ex);
                }
			}
		}
	}
    //##################################################################
    // MethodName: startQuickGame - Public Static
    //##################################################################
	public static boolean startQuickGame(int minAutoPlayers, int maxAutoPlayers, int validVariantCodeDelta)
	{
		// Returns false without contacting the multiplayer handler when not connected.
		boolean result = false;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.startQuickGame(minAutoPlayers, maxAutoPlayers, validVariantCodeDelta);
			}
		}
		return result;
	}
	//##################################################################
	// MethodName: isThisDeviceMaster - Public Static
	//##################################################################
	public static int isThisDeviceMaster()
	{
		// A result of -1 means the check could not run, because there was no handler or no
		// connection.
		int result = -1;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.mpIngameLogic.isThisDeviceMaster();
			}
		}
		return result;
	}	
	//##################################################################
	// MethodName: getPlayerNameForPlayerNo - Public Static
	//##################################################################
	public static String getPlayerNameForPlayerNo(int playerNo)
	{
		System.out.println("getPlayerNameForPlayerNo");
		// "error" is returned when not connected. An empty or null name becomes "-" before it goes
		// to processInputString, so connected callers never receive an empty name.
		String result = "error";
		if( mHandler != null && currentlyConnected() )
		{
			String javaStr = mMultiplayerHandler.mpIngameLogic.getNameForNo(playerNo);
			if(javaStr==null || javaStr.length()<1 )
			{
				javaStr = "-";
			}
			result = mMain.processInputString(javaStr);
			System.out.println("name in java: " + result);
		}
		else
		{
			System.out.println("ERROR");
		}
		return result;
	}	
	//##################################################################
	// MethodName: getAmountOfConnectedPlayers - Public Static
	//##################################################################
	public static int getAmountOfConnectedPlayers()
	{
		int result = 0;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.mpIngameLogic.getAmountOfConnectedPlayers();
			}
		}
		
		return result;
	}
	//##################################################################
	// MethodName: getPlayerIdForPlayerNo - Public Static
	//##################################################################
	public static String getPlayerIdForPlayerNo(int playerNo)
	{

		System.out.println("getPlayerIdForPlayerNo");
		// Same sentinels as the name lookup, but the id is returned as is, without
		// processInputString.
		String result = "error";
		if( mHandler != null && currentlyConnected() )
		{
			result = mMultiplayerHandler.mpIngameLogic.getIdForNo(playerNo);
			if(result==null || result.length()<1 )
			{
				result = "-";
			}
			System.out.println("Id in java: " + result);
		}
		else
		{
			System.out.println("ERROR");
		}
		return result;
	}	
	//##################################################################
	// MethodName: isNetworkAvailable - Public Static
	//##################################################################
	public static boolean isNetworkAvailable()
	{
		return Common.isNetworkAvailable();
	}
	//##################################################################
	// MethodName: getMastersID - Public Static
	//##################################################################
	public static int getMastersID()
	{
		// A result of -1 means the check could not run, not that a master id was found.
		int result = -1;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.mpIngameLogic.getMastersID();
			}
		}
		return result;		
	}
	
	//##################################################################
	// MethodName: quitRoom - Public Static
	//##################################################################
	public static void quitRoom()
	{
		// Runs whenever the handler exists, even when disconnected, so the room can still be quit
		// after the connection drops.
		if( mHandler != null )
		{
			mMultiplayerHandler.quitRoom();
		}
	}
	//##################################################################
	// MethodName: inviteFriends - Public Static
	//##################################################################
	public static boolean inviteFriends(int validVariantCodeDelta)
	{
		boolean result = false;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.inviteFriends(validVariantCodeDelta);
			}
		}
		return result;
	}
	//##################################################################
	// MethodName: viewInvites - Public Static
	//##################################################################
	public static boolean viewInvites()
	{
		boolean result = false;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.viewInvites();
			}
		}
		return result;
	}
	//##################################################################
	// MethodName: loadInvitationsHack - Public Static
	//##################################################################
	public static boolean loadInvitationsHack()
	{
		// Returns the result of loadInvitations, or false when not connected.
		boolean result = false;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.loadInvitations();
			}
		}
		return result;
	}
	//##################################################################
	// MethodName: getOurPlayerID - Public Static
	//##################################################################
	public static int getOurPlayerID()
	{
		// A result of -1 means there is no handler or no connection.
		int result = -1;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
				result = mMultiplayerHandler.mpIngameLogic.getOurPlayerID();
			}
		}
		return result;
	}
	//##################################################################
	// MethodName: getAmountOfInvitations - Public Static
	//##################################################################
	public static int getAmountOfInvitations()
	{
		// Returns -1 when not connected, whereas getAmountOfConnectedPlayers returns 0 in that
		// case, so callers must treat the two sentinels differently.
		int result = -1;
		if( mHandler != null )
		{
			if(currentlyConnected())
			{
                result = mMultiplayerHandler.getAmountOfInvitations();
			}
		}
		return result;
	}
	//##################################################################
    // MethodName: getDefaultName - Public Static
    //##################################################################
	public static String getDefaultName()
	{
		// Falls back to "Player" until onSignInSucceeded has stored a name.
		String returnStr = "Player";
		if(mDefaultName != null)
		{
			returnStr = mDefaultName;
		}
		return returnStr;
	}
	//##################################################################
    // MethodName: printRoomInfoDebug - Public Static
    //##################################################################
    public static void printRoomInfoDebug()
    {
        // Prints room details only while connected.
        if( mHandler != null )
        {
            if(currentlyConnected())
            {
                mMultiplayerHandler.printRoomInfoDebug();
            }
        }
    }
    //##################################################################
    // MethodName: isRoomConnectedOk - Public Static
    //##################################################################
    public static boolean isRoomConnectedOk()
    {
        // Reports false when not connected, without asking the multiplayer handler.
        boolean result = false;
        if( mHandler != null )
        {
            if(currentlyConnected())
            {
                result = mMultiplayerHandler.isRoomConnectedOk();
            }
        }
        return result;
    }
    //##################################################################
    // MethodName: isConnectingOrCreatingRoom - Public Static
    //##################################################################
    public static boolean isConnectingOrCreatingRoom()
    {
        // Reports false when not connected, without asking the multiplayer handler.
        boolean result = false;
        if( mHandler != null )
        {
            if(currentlyConnected())
            {
                result = mMultiplayerHandler.isConnectingOrCreatingRoom();
            }
        }
        return result;
    }
	//##################################################################
    // MethodName: disconnectPlayerManually - Public Static
    //##################################################################
	public static void disconnectPlayerManually(int playerId)
	{
        if( mHandler != null )
        {
            // When not connected, the disconnect request is silently ignored.
            if(currentlyConnected())
            {
                mMultiplayerHandler.mpIngameLogic.disconnectPlayerManuallyFromCurrentRoom(playerId);
            }
        }
	}
	//##################################################################
    // MethodName: makeToast - Public Static
    //##################################################################
	public static void makeToast(String toastStr)
	{
		if( mHandler != null )
		{
			// The text rides in msg.obj instead of a static slot, so several toasts posted back to
			// back each show their own string.
			Message msg = Message.obtain();
			msg.obj = toastStr;
			msg.what = MAKE_TOAST;
			mHandler.sendMessage(msg);
		}
	}
	//##################################################################
    // MethodName: getGooglePlayId - Public Static
    //##################################################################
	public static String getGooglePlayId()
	{
		// Returns the empty string when not connected, when no current player is returned, or when
		// the lookup throws.
		String result = "";
		try
		{
			if(currentlyConnected())
			{
				Player player = Games.Players.getCurrentPlayer(mMultiplayerHandler.getApiClient());

				if(player != null)
				{
					result = player.getPlayerId();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	//##################################################################
    // MethodName: keepScreenOn - Public Static, can be called any thread
    //##################################################################
	public static void keepScreenOn()
	{
	    // Delegates to Common; the static entry point needs no handler or connection.
	    Common.keepScreenOnAnyThread();
	}
	//##################################################################
    // MethodName: stopKeepingScreenOn - Public Static, can be called any thread
    //##################################################################
	public static void stopKeepingScreenOn()
	{
	    // Delegates to Common; like keepScreenOn, it needs no handler or connection.
	    Common.stopKeepingScreenAnyThread();
	}
}
