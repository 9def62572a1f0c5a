// Stand-in for Google's BaseGameUtils GameHelper: signs the player in to Play Games by connecting
// its GoogleApiClient, then calls the activity's onSignInSucceeded (or onSignInFailed when the device
// has no signed-in account); a sign-out disconnects the client.
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesPendingResult;
import com.google.android.gms.games.multiplayer.Invitation;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * While true, the activity's onStop disconnects a connected client, and its next onStart connects
	 * it again.
	 */
	public static boolean USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;

	BaseGameActivity mActivity;
	ApiClient mApiClient = new ApiClient();
	boolean mConnectOnStart = false;
	Invitation mInvitation;

	GameHelper(BaseGameActivity activity)
	{
		mActivity = activity;
		mInvitation = activity.getIntent() == null ? null : (Invitation) activity.getIntent().getParcelableExtra("invitation");
		mApiClient.registerConnectionCallbacks(this);
		mApiClient.registerConnectionFailedListener(this);
	}

	public GoogleApiClient getApiClient()
	{
		return mApiClient;
	}

	public Invitation getInvitation()
	{
		return mInvitation;
	}

	/**
	 * Connects; when already connected, the sign-in succeeds again at once.
	 */
	public void beginUserInitiatedSignIn()
	{
		if (mApiClient.isConnected())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					onConnected(null);
				}
			});
		}
		else
		{
			mApiClient.connect();
		}
	}

	public void signOut()
	{
		if (mApiClient.isConnected())
		{
			forceLogOut();
		}
	}

	/**
	 * Like signOut, but also while not connected: a sign-in in progress is dropped.
	 */
	public void forceLogOut()
	{
		mConnectOnStart = false;
		mApiClient.disconnect();
	}

	public void disconnectFromGoogleApi()
	{
		mApiClient.disconnect();
	}

	public Dialog makeSimpleDialog(String text)
	{
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	void onStart()
	{
		if (mConnectOnStart)
		{
			mApiClient.connect();
		}
	}

	void onStop()
	{
		if (USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY && mApiClient.isConnected())
		{
			mApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mConnectOnStart = true;
		mActivity.onSignInSucceeded();
		// The invitation that opened the activity belongs to the first sign-in only.
		mInvitation = null;
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		mApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		mActivity.onSignInFailed();
	}

	/**
	 * The client to Play Games. A connection succeeds, on the main looper, while the server has a
	 * current player (the device's signed-in account).
	 */
	static class ApiClient extends GoogleApiClient
	{
		volatile boolean mConnected = false;
		volatile boolean mConnecting = false;
		ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		ArrayList<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		@Override
		public void connect()
		{
			if (!mConnected && !mConnecting)
			{
				mConnecting = true;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						// A disconnect meanwhile has dropped this attempt.
						if (mConnecting)
						{
							ConnectionResult result = blockingConnect();
							if (result.isSuccess())
							{
								for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(mCallbacks))
								{
									c.onConnected(null);
								}
							}
							else
							{
								for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(mFailedListeners))
								{
									l.onConnectionFailed(result);
								}
							}
						}
					}
				});
			}
		}

		@Override
		public ConnectionResult blockingConnect()
		{
			mConnecting = false;
			mConnected = Games.Players.mCurrentPlayer != null;
			return new ConnectionResult(mConnected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
		}

		@Override
		public ConnectionResult blockingConnect(long timeout, TimeUnit unit)
		{
			return blockingConnect();
		}

		@Override
		public void disconnect()
		{
			mConnecting = false;
			mConnected = false;
		}

		@Override
		public void reconnect()
		{
			disconnect();
			connect();
		}

		@Override
		public PendingResult<Status> clearDefaultAccountAndReconnect()
		{
			reconnect();
			return new GamesPendingResult<Status>(new Status(ConnectionResult.SUCCESS));
		}

		@Override
		public boolean isConnected()
		{
			return mConnected;
		}

		@Override
		public boolean isConnecting()
		{
			return mConnecting;
		}

		@Override
		public boolean hasConnectedApi(Api<?> api)
		{
			return mConnected;
		}

		@Override
		public ConnectionResult getConnectionResult(Api<?> api)
		{
			return new ConnectionResult(mConnected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
		}

		@Override
		public void stopAutoManage(FragmentActivity activity)
		{
			// This client is never managed automatically, so there is nothing to stop.
		}

		@Override
		public void registerConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.add(callbacks);
		}

		@Override
		public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks)
		{
			return mCallbacks.contains(callbacks);
		}

		@Override
		public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			mCallbacks.remove(callbacks);
		}

		@Override
		public void registerConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.add(listener);
		}

		@Override
		public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener)
		{
			return mFailedListeners.contains(listener);
		}

		@Override
		public void unregisterConnectionFailedListener(OnConnectionFailedListener listener)
		{
			mFailedListeners.remove(listener);
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args)
		{
			writer.println(prefix + "connected=" + mConnected + " connecting=" + mConnecting);
		}
	}
}
