/*
 * Connects the Tapjoy SDK and serves its content as one fullscreen ad source for AdModule. It also
 * lets native code read and spend Tapjoy currency, with the results passed back through native
 * methods. The static calls post a message to a WeakHandler, and handleMessageFromHandler then
 * makes the matching Tapjoy call; the SDK listener callbacks forward each result to a native
 * method. For ads, a "gamestart" placement is requested first and "returntomenu" after each
 * dismiss. A show that arrives before content is ready is remembered and done in onContentReady.
 * stop() and resumeAfterStop() switch requests off and on.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.WeakHandler;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class KaniTapJoy implements IMessageHandler, TJConnectListener, TJPlacementListener, AdInterfaceKaniPart, TJGetCurrencyBalanceListener, TJSpendCurrencyListener
{
	/**
	 * Message codes carried in msg.what; handleMessageFromHandler maps each one to a Tapjoy call
	 * and ignores any other code.
	 */
	private static final int GET_CURRENT_POINTS = 1;
	private static final int SHOW_OFFERS = 0;
	private static final int SPEND_POINTS = 2;

	private final String TAG = "Talmezo.KaniTapJoy";

	//sdk key:
	public static String TAPJOY_SDK_KEY_FORTHISPROJECT = null;

	/**
	 * Assigned only when an SDK key is present, so it stays null if the key was never set.
	 */
	public static KaniTapJoy gKaniTapjoy = null;

	/**
	 * Static, and created only when a key is present; while it is null, the static
	 * showTapjoyOffers, getTapPoints and spendTapPoints do nothing.
	 */
	private static WeakHandler mHandler = null;
	/**
	 * The queued SPEND_POINTS message carries no amount, so the handler spends whatever the latest
	 * spendTapPoints call stored here.
	 */
	private static int mTapPointsToSpend = 0;

	public KaniTapJoy(Context mainActivity)
	{
		Log.e(TAG, "CREATING KANITAPJOY ");
		// Without a key there is no connect, handler or placement, so showFullScreenAd only sets
		// the pending flag.
		if (TAPJOY_SDK_KEY_FORTHISPROJECT != null)
		{
			gKaniTapjoy = this;
			Hashtable<String, String> connectFlags = new Hashtable<String, String>();
			Tapjoy.connect(mainActivity, TAPJOY_SDK_KEY_FORTHISPROJECT, connectFlags, this);
			Tapjoy.setDebugEnabled(true);
			Log.e(TAG, "CONNECT OK.");
			mHandler = new WeakHandler(this);

			// Both placements are built on Common.mBaseActivity, not on the context passed to the
			// constructor.
			mPlacementGameStartOrNull = new TJPlacement(Common.mBaseActivity, "gamestart", this);
			mPlacementOtherOrNull = new TJPlacement(Common.mBaseActivity, "returntomenu", this);
			Log.e(TAG, "CREATE OK.");
		}
	}

	public void onResumeTapJoy()
	{
		// Skipped when no key was set, because the SDK was never connected.
		if (TAPJOY_SDK_KEY_FORTHISPROJECT != null)
		{
			Tapjoy.onActivityStart(Common.mBaseActivity);
		}
	}

	public void onPauseTapJoy()
	{
	}

	@Override
	public void handleMessageFromHandler(Message msg)
	{
		System.out.println("tapjoy handleMessageFromHandler: " + msg);
		switch (msg.what)
		{
			case SHOW_OFFERS:
				Tapjoy.showOffers();
				break;
			case GET_CURRENT_POINTS:
				Tapjoy.getCurrencyBalance(this);
				break;
			case SPEND_POINTS:
				Tapjoy.spendCurrency(mTapPointsToSpend, this);
				break;
			default:
				return;
		}
	}

	public static void showTapjoyOffers()
	{
		if (mHandler != null) mHandler.sendEmptyMessage(SHOW_OFFERS);
	}

	public static void getTapPoints()
	{
		if (mHandler != null) mHandler.sendEmptyMessage(GET_CURRENT_POINTS);
	}

	public static void spendTapPoints(int tapPointsToSpend)
	{
		// Stored before the message is sent, so the handler reads this amount when it runs.
		mTapPointsToSpend = tapPointsToSpend;
		if (mHandler != null) mHandler.sendEmptyMessage(SPEND_POINTS);
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance)
	{
		// The balance and spend results, and their failures, are handed straight to native code.
		getCurrentPointsReceived(currencyName, balance);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error)
	{
		getCurrentPointsFailed(error);
	}

	@Override
	public void onSpendCurrencyResponse(String currencyName, int balance)
	{
		spendPointsSucceeded();
	}

	@Override
	public void onSpendCurrencyResponseFailure(String error)
	{
		spendPointsFailed(error);
	}

	public void onStart(Activity act)
	{
		Tapjoy.onActivityStart(act);
	}

	public void onStop(Activity act)
	{
		Tapjoy.onActivityStop(act);
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume(Activity act)
	{

	}

	@Override
	public void onConnectFailure()
	{
		Log.e(TAG, "onConnectFailure ");
		//connecting to Tapjoy failed
		AdModule.adFailedToLoadStatic(this);
	}

	@Override
	public void onConnectSuccess()
	{
		// mTapJoyAdsEnabled starts false, so content is requested here only if resumeAfterStop ran
		// before the connection finished; otherwise resumeAfterStop makes the first request.
		if (mPlacementGameStartOrNull != null && mTapJoyAdsEnabled)
		{
			Log.e(TAG, "onConnectSuccess LOADING AD");
			mPlacementOrNull = mPlacementGameStartOrNull;
			mPlacementOrNull.requestContent();
		}
	}

	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
	}

	@Override
	public void onRequestFailure(final TJPlacement placement, TJError errorCode)
	{
		// Each placement request failure is reported so AdModule can react to this source failing.
		AdModule.adFailedToLoadStatic(this);
	}

	@Override
	public void onContentReady(TJPlacement placement)
	{
		Log.e(TAG, "onContentReady");
		//if ad has been canceled before it is loaded, then do nothing.
		if (mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled && !mAdCanceled && mTapJoyAdsEnabled)
		{
			// Clearing the flag after showing keeps a later onContentReady from showing a second
			// ad for the same request.
			placement.showContent();
			mTriedToShowAdButFailed = false;
		}
	}

	@Override
	public void onContentShow(TJPlacement placement)
	{
		Log.e(TAG, "onContentShow");
		AdModule.onAdDisplayed();
	}

	@Override
	public void onContentDismiss(TJPlacement placement)
	{
		Log.e(TAG, "onContentDismiss");
		AdModule.onAdClosed();

		//after the first ad, further requests go to the "returntomenu" placement; after stop() the
		//placement stays null, so resumeAfterStop requests again
		if (mPlacementOtherOrNull != null && mPlacementOrNull != null)
		{
			mPlacementOrNull = mPlacementOtherOrNull;
		}

		// No new request is made after stop(), because stop() nulls the placement and clears the
		// enabled flag.
		if (mPlacementOrNull != null && mTapJoyAdsEnabled)
		{
			mPlacementOrNull.requestContent();
		}
	}

	/**
	 * mPlacementOrNull is the placement in use; it points to one of the other two, or is null
	 * after stop().
	 */
	private TJPlacement mPlacementGameStartOrNull, mPlacementOtherOrNull, mPlacementOrNull;
	/**
	 * Set by cancelAd and cleared by the next showFullScreenAd.
	 */
	boolean mAdCanceled = false;
	//set when a show was requested before content was ready, so it is shown as soon as it loads
	private boolean mTriedToShowAdButFailed = false;
	/**
	 * Gates every content request and the deferred show; only resumeAfterStop sets it to true, and
	 * stop() clears it.
	 */
	boolean mTapJoyAdsEnabled = false;

	@Override
	public void showFullScreenAd()
	{
		mAdCanceled = false;
		//placement is null after stop() until resumeAfterStop() requests content again
		if (mPlacementOrNull != null)
		{
			// If content is ready it is shown now; otherwise the flag makes onContentReady show it
			// once it loads.
			if (mPlacementOrNull.isContentReady())
			{
				mTriedToShowAdButFailed = false;
				mPlacementOrNull.showContent();
			}
			else
			{
				mTriedToShowAdButFailed = true;
			}
		}
		else
		{
			mTriedToShowAdButFailed = true;
		}
	}

	@Override
	public boolean isRewardedAdAvailable()
	{
		return false;
	}

	@Override
	public void showRewardedAd()
	{
	}

	@Override
	public String getAdName()
	{
		return "tapjoy";
	}

	@Override
	public void cancelAd()
	{
		mAdCanceled = true;
	}

	@Override
	public void resumeAfterStop(Activity act)
	{
		mTapJoyAdsEnabled = true;
		// The null check keeps repeated resumes from requesting again while a placement is active;
		// if the SDK is not connected yet, onConnectSuccess makes the request, because the flag is
		// now set.
		if (Tapjoy.isConnected() && mPlacementOrNull == null)
		{
			mPlacementOrNull = mPlacementGameStartOrNull;
			mPlacementOrNull.requestContent();
		}
	}

	@Override
	public void stop()
	{
		mTapJoyAdsEnabled = false;
		// With the placement null, onContentDismiss requests nothing and the next resumeAfterStop
		// starts again from "gamestart".
		mPlacementOrNull = null;
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest actionRequest, String productId)
	{
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest actionRequest, String itemId, int quantity)
	{
	}

	/**
	 * Implemented in native code; they receive the results of the currency calls made through the
	 * handler.
	 */
	public native void getCurrentPointsFailed(String error);

	public native void getCurrentPointsReceived(String currencyName, int balance);

	public native void spendPointsFailed(String error);

	public native void spendPointsSucceeded();
}
