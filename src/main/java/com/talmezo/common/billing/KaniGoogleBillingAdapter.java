/*
 * Carries the game's billing requests, which arrive as KaniBillingListener messages, to the Play
 * Store billing service and reports each outcome through the listener's NATIVE callbacks. The
 * constructor starts the bind, and messages that arrive before onServiceConnected are copied and
 * then replayed in order. A purchase comes back either through onActivityResult after buyItem or
 * from the owned list in checkPurchaseQueue. Both paths go through reportPurchases, which records
 * token to product id so that a later CONFIRM_PURCHASE can consume it. Only ServiceCall.call runs
 * off the main thread, and it reads mService, which is why that field is volatile.
 */
package com.talmezo.common.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingListener;
import com.talmezo.common.KaniBillingListener.BillingSupportedEnum;
import com.talmezo.common.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Google Play in-app billing (version 3) through the Play Store's billing service. It handles
 * KaniBillingListener's messages on the main thread; the calls that block (prices, owned purchases,
 * consuming) run on a worker thread and their answers come back to the main thread. Messages that
 * arrive while the service is still being bound wait until it is connected.
 */
public class KaniGoogleBillingAdapter implements IMessageHandler
{
	/**
	 * onActivityResult accepts only results that carry this request code, which buyItem uses to
	 * start the purchase screen.
	 */
	public static final int BUY_REQUEST_CODE = 10001;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Response codes of the billing service
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * A user cancel fails the purchase without an error toast, while any other non-zero code is
	 * shown in the toast.
	 */
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	// Purchase states, as the service's purchase data and the game know them
	private static final int PURCHASE_STATE_PURCHASED = 0;
	private static final int PURCHASE_STATE_CANCELED = 1;

	/**
	 * With Common.IAP_VERIFICATION_ENABLED a purchase reaches the game only if the game's server
	 * answered (serverIsAliveCallback) within SERVER_CHECK_TRIES checks, SERVER_CHECK_INTERVAL_MS apart.
	 */
	private static final int SERVER_CHECK_INTERVAL_MS = 500;
	private static final int SERVER_CHECK_TRIES = 20;
	/**
	 * Cleared by reportPurchases before polling and set true once the server answers; volatile, so
	 * the main-thread polling sees a write made on another thread.
	 */
	public static volatile boolean mServerWasAliveLastTimeWhenChecked = false;

	Activity mActivity;
	KaniBillingListener mListener;
	/**
	 * Null whenever the service is not connected; it is written on the main thread and read by
	 * ServiceCall workers.
	 */
	volatile IInAppBillingService mService = null;
	boolean mBound = false;
	/**
	 * True only while a bind is pending; in that state handleMessageFromHandler queues messages
	 * instead of handling them.
	 */
	boolean mConnecting = false;
	ArrayList<Message> mWaitingMessages = new ArrayList<Message>();
	/**
	 * Product id of each purchase reported to the game, by its purchase token (the notification id).
	 */
	HashMap<String, String> mReportedPurchases = new HashMap<String, String>();
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

	ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			System.out.println("KaniGoogleBillingAdapter: service connected");
			mService = IInAppBillingService.Stub.asInterface(service);
			// Cleared before the replay so that replayed messages are handled rather than queued
			// again; adding to the list while iterating it would throw
			// ConcurrentModificationException.
			mConnecting = false;
			for (Message msg : mWaitingMessages)
			{
				handleMessageFromHandler(msg);
			}
			mWaitingMessages.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			System.out.println("KaniGoogleBillingAdapter: service disconnected");
			// mConnecting stays false, so later messages are handled at once, find no service and
			// report NotSupported.
			mService = null;
		}
	};

	public KaniGoogleBillingAdapter(Activity activity, KaniBillingListener listener)
	{
		mActivity = activity;
		mListener = listener;

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricts the bind to the Play Store's own billing service.
		serviceIntent.setPackage("com.android.vending");
		try
		{
			// bindService returns false when no such service exists and may throw, for example
			// SecurityException; in both cases mBound stays false.
			mBound = mActivity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		// Messages wait only while a bind is actually pending; without one they run at once
		// against a null mService.
		mConnecting = mBound;
		if (!mBound)
		{
			System.out.println("KaniGoogleBillingAdapter: no billing service");
			KaniBillingListener.mBillingSupported = BillingSupportedEnum.NotSupported;
		}
	}

	public void onDestroy()
	{
		// unbindService throws IllegalArgumentException for a connection that is not bound, so the
		// adapter unbinds at most once.
		if (mBound)
		{
			mActivity.unbindService(mServiceConnection);
			mBound = false;
		}
		mService = null;
	}

	@Override
	public void handleMessageFromHandler(Message msg)
	{
		// The message is copied because the Looper recycles the original after dispatch; the copy
		// keeps what and obj for the replay.
		if (mConnecting)
		{
			mWaitingMessages.add(Message.obtain(msg));
			return;
		}

		// BUY_ITEM takes its product id and payload from KaniBillingListener's static fields, and
		// CONFIRM_PURCHASE takes the purchase token from obj.
		switch (msg.what)
		{
			case KaniBillingListener.START_CHECK_BILLING_SUPPORTED:
				if (checkBillingSupported())
				{
					updatePrices();
				}
				break;
			case KaniBillingListener.CHECK_BILLING_SUPPORTED_TOAST_IF_NOT:
				if (!checkBillingSupported())
				{
					showToast(L.getText("inappnotsupported"));
				}
				break;
			case KaniBillingListener.BUY_ITEM:
				buyItem(KaniBillingListener.mProductIdToBuy);
				break;
			case KaniBillingListener.RESTORE_TRANSACTIONS:
				restoreTransactions();
				break;
			case KaniBillingListener.CONFIRM_PURCHASE:
				confirmPurchase((String) msg.obj);
				break;
			case KaniBillingListener.CHECK_PURCHASE_QUEUE:
				if (checkBillingSupported())
				{
					checkPurchaseQueue();
				}
				break;
			default: break;
		}
	}

	/**
	 * Returns true only for the result of this adapter's own purchase request.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != BUY_REQUEST_CODE)
		{
			return false;
		}

		// Without data the response counts as OK, so the outcome depends on resultCode alone.
		int response = BILLING_RESPONSE_RESULT_OK;
		JSONObject purchase = null;
		if (data != null)
		{
			response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			try
			{
				// A missing or malformed INAPP_PURCHASE_DATA makes JSONObject throw, which leaves
				// purchase null and fails the buy.
				purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
			}
			catch (Exception exc)
			{
				purchase = null;
			}
		}
		System.out.println("KaniGoogleBillingAdapter: purchase result " + resultCode + ", response " + response);

		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchase != null)
		{
			ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();
			purchases.add(purchase);
			reportPurchases(purchases);
		}
		else
		{
			// Response 6 shows the error text followed by 6. A user cancel, or RESULT_CANCELED
			// with response 0, shows nothing. RESULT_OK with response 0 but no purchase data shows
			// the no-error text.
			if (response != BILLING_RESPONSE_RESULT_OK && response != BILLING_RESPONSE_RESULT_USER_CANCELED)
			{
				showToast(L.getText("purchasefailederror") + response);
			}
			else if (resultCode == Activity.RESULT_OK)
			{
				showToast(L.getText("purchasefailednoerror"));
			}
			// Every unsuccessful result is reported to the game as canceled, whether or not a
			// toast was shown.
			reportFailedPurchase();
		}
		return true;
	}

	/**
	 * Stores the verdict in KaniBillingListener.mBillingSupported and also returns it; having no
	 * service, or a call that throws, keeps the default 3 and counts as NotSupported.
	 */
	private boolean checkBillingSupported()
	{
		int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		try
		{
			if (mService != null)
			{
				response = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		System.out.println("KaniGoogleBillingAdapter: isBillingSupported " + response);
		KaniBillingListener.mBillingSupported = (response == BILLING_RESPONSE_RESULT_OK) ? BillingSupportedEnum.Supported : BillingSupportedEnum.NotSupported;
		return response == BILLING_RESPONSE_RESULT_OK;
	}

	private void buyItem(String sku)
	{
		// The check comes first, so a lost connection fails the buy here rather than reaching
		// mService below.
		if (!checkBillingSupported())
		{
			showToast(L.getText("inappnotsupported"));
			reportFailedPurchase();
			return;
		}

		try
		{
			// The game's mPayloadToBuy goes in as the developer payload and comes back in the
			// purchase data, which reportPurchases passes on to the game.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mActivity.getPackageName(), sku, ITEM_TYPE_INAPP, KaniBillingListener.mPayloadToBuy);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				showToast(L.getText("purchasefailederror") + response);
				reportFailedPurchase();
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The purchase screen's result returns to the activity with BUY_REQUEST_CODE, the code
			// that onActivityResult accepts.
			mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
		}
		catch (Exception exc)
		{
			// A RemoteException or a null bundle or intent all end here as a failed buy with no
			// error code.
			exc.printStackTrace();
			showToast(L.getText("purchasefailednoerror"));
			reportFailedPurchase();
		}
	}

	private void reportFailedPurchase()
	{
		// Names KaniBillingListener.mProductIdToBuy, the product the game last asked for, with an
		// empty payload and token.
		mListener.onPurchaseStateChangeNATIVE(PURCHASE_STATE_CANCELED, KaniBillingListener.mProductIdToBuy, 1, System.currentTimeMillis(), "", "");
	}

	/**
	 * Reports each purchase to the game, after the server check when verification is on. The game
	 * answers with confirmPurchaseOk(purchase token).
	 */
	private void reportPurchases(final ArrayList<JSONObject> purchases)
	{
		Runnable report = new Runnable()
		{
			@Override
			public void run()
			{
				for (JSONObject purchase : purchases)
				{
					String sku = purchase.optString("productId");
					String token = purchase.optString("purchaseToken");
					// Lets confirmPurchase map the confirmed token back to its product id; a
					// repeated token overwrites the same entry.
					mReportedPurchases.put(token, sku);
					// A missing purchaseState counts as purchased (0), and absent text or time
					// fields become "" or 0.
					mListener.onPurchaseStateChangeNATIVE(purchase.optInt("purchaseState", PURCHASE_STATE_PURCHASED), sku, 1,
							purchase.optLong("purchaseTime"), purchase.optString("developerPayload"), token);
				}
			}
		};

		if (Common.IAP_VERIFICATION_ENABLED)
		{
			// Clears any earlier answer so that only an answer given after this purchase counts.
			mServerWasAliveLastTimeWhenChecked = false;
			mListener.startingServerCheckNATIVE();
			waitForServer(report, SERVER_CHECK_TRIES);
		}
		else
		{
			report.run();
		}
	}

	/**
	 * Polls the flag every 500 ms on the main thread, and even the first poll waits one interval.
	 * If the flag turns true at 1.2 s, the polls at 0.5 s and 1.0 s reschedule and the one at 1.5
	 * s reports. If it never turns true, the 20th poll at 10 s fails the check.
	 */
	private void waitForServer(final Runnable report, final int triesLeft)
	{
		mMainThreadHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				boolean alive = mServerWasAliveLastTimeWhenChecked;
				// The last try, with triesLeft at 1, ends the check whatever the flag says.
				if (!alive && triesLeft > 1)
				{
					waitForServer(report, triesLeft - 1);
					return;
				}
				// The game hears the verdict first, then either the purchase reports or one
				// verification failure for the whole batch.
				mListener.serverCheckFinishedNATIVE(alive);
				if (alive)
				{
					report.run();
				}
				else
				{
					mListener.purchaseVerificationFailedNATIVE();
				}
			}
		}, SERVER_CHECK_INTERVAL_MS);
	}

	private void updatePrices()
	{
		final String[] ids = mListener.getBillingIDsNATIVE();
		// With no ids there is no query and no worker thread.
		if (ids == null || ids.length == 0)
		{
			return;
		}
		new ServiceCall()
		{
			@Override
			Bundle call() throws RemoteException
			{
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(ids)));
				return mService.getSkuDetails(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, query);
			}

			@Override
			void onResult(int response, Bundle result)
			{
				// An error answer carries no DETAILS_LIST, so jsonList returns an empty list and
				// no price is set.
				for (JSONObject details : jsonList(result, "DETAILS_LIST"))
				{
					mListener.setPriceAsStringNATIVE(details.optString("productId"), details.optString("price"));
				}
			}
		}.start();
	}

	private void restoreTransactions()
	{
		if (!checkBillingSupported())
		{
			showToast(L.getText("inappnotsupported"));
			return;
		}
		new PurchasesCall()
		{
			@Override
			void onResult(int response, Bundle result)
			{
				// A failed query, including one that threw in call() (code 6), shows its code and
				// leaves the game's owned list untouched.
				if (response != BILLING_RESPONSE_RESULT_OK)
				{
					showToast(L.getText("restorefailedgoogle") + response);
					return;
				}
				ArrayList<String> owned = new ArrayList<String>();
				for (JSONObject purchase : jsonList(result, "INAPP_PURCHASE_DATA_LIST"))
				{
					owned.add(purchase.optString("productId"));
				}
				// Passes an Object[] of product ids; an empty list still tells the game that it
				// owns nothing.
				mListener.setCurrentOwnedPurchasesNATIVE(owned.toArray());
			}
		}.start();
	}

	/**
	 * Owned purchases that are not consumed yet are reported to the game again, except permanent
	 * items that the game already owns.
	 */
	private void checkPurchaseQueue()
	{
		new PurchasesCall()
		{
			@Override
			void onResult(int response, Bundle result)
			{
				ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();
				for (JSONObject purchase : jsonList(result, "INAPP_PURCHASE_DATA_LIST"))
				{
					String sku = purchase.optString("productId");
					// A purchase is skipped only when it is both permanent and owned, so a
					// consumable is always re-reported.
					if (!(mListener.isPermanentItemNATIVE(sku) && mListener.isPurchaseOwnedNATIVE(sku)))
					{
						purchases.add(purchase);
					}
				}
				// An error answer has no INAPP_PURCHASE_DATA_LIST, so nothing is reported, not
				// even failures.
				if (!purchases.isEmpty())
				{
					reportPurchases(purchases);
				}
			}
		}.start();
	}

	/**
	 * A consumable purchase is consumed, so it can be bought again; a permanent one stays owned.
	 */
	private void confirmPurchase(final String notificationId)
	{
		// Only tokens reported through this adapter instance are known; any other token is logged
		// and ignored.
		String sku = mReportedPurchases.get(notificationId);
		if (sku == null)
		{
			System.out.println("KaniGoogleBillingAdapter: nothing to confirm for " + notificationId);
			return;
		}
		// A permanent item is not consumed here, and its token stays in mReportedPurchases.
		if (mListener.isPermanentItemNATIVE(sku))
		{
			System.out.println("KaniGoogleBillingAdapter: permanent item stays owned: " + sku);
			return;
		}
		new ServiceCall()
		{
			@Override
			Bundle call() throws RemoteException
			{
				Bundle result = new Bundle();
				// consumePurchase answers with a bare code, so the code is wrapped in a Bundle to
				// fit ServiceCall.
				result.putInt("RESPONSE_CODE", mService.consumePurchase(API_VERSION, mActivity.getPackageName(), notificationId));
				return result;
			}

			@Override
			void onResult(int response, Bundle result)
			{
				System.out.println("KaniGoogleBillingAdapter: consumePurchase " + response);
				// The token is forgotten only after a successful consume; after a failure it
				// stays, so a later confirm tries again.
				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					mReportedPurchases.remove(notificationId);
				}
			}
		}.start();
	}

	private void showToast(String text)
	{
		Toast.makeText(mActivity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * A missing key gives an empty list, and an entry that fails to parse is logged and skipped
	 * while the others still come through.
	 */
	private static ArrayList<JSONObject> jsonList(Bundle result, String key)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		ArrayList<String> texts = result.getStringArrayList(key);
		if (texts != null)
		{
			for (String text : texts)
			{
				try
				{
					list.add(new JSONObject(text));
				}
				catch (Exception exc)
				{
					Log.e("KaniGoogleBillingAdapter", "Bad json from billing service: " + text, exc);
				}
			}
		}
		return list;
	}

	/**
	 * A blocking call to the billing service: call() runs on a worker thread, onResult on the main
	 * thread with the answer's response code (an error if the call threw).
	 */
	private abstract class ServiceCall implements Runnable
	{
		/**
		 * Runs on the worker thread and may throw, for example a NullPointerException when
		 * mService is null; run() turns that into error 6.
		 */
		abstract Bundle call() throws RemoteException;

		abstract void onResult(int response, Bundle result);

		/**
		 * Each call gets its own thread, so two calls can overlap and their answers can arrive in
		 * either order.
		 */
		void start()
		{
			new Thread(this).start();
		}

		@Override
		public void run()
		{
			Bundle result = null;
			try
			{
				result = call();
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			// A throw and a null answer both become a Bundle holding only RESPONSE_CODE 6, so
			// onResult never gets null.
			if (result == null)
			{
				result = new Bundle();
				result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
			}
			final Bundle answer = result;
			// Posting to the main looper keeps onResult on the thread where messages are handled,
			// so mReportedPurchases is never touched from two threads.
			mMainThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					onResult(answer.getInt("RESPONSE_CODE"), answer);
				}
			});
		}
	}

	private abstract class PurchasesCall extends ServiceCall
	{
		@Override
		Bundle call() throws RemoteException
		{
			// The null continuation token asks for the first page of owned in-app purchases.
			return mService.getPurchases(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, null);
		}
	}
}
