// Stand-in for the Play Store's side of in-app billing (version 3): the service that answers
// "com.android.vending.billing.InAppBillingService.BIND", and its purchase screen. It answers unpaid:
// billing is supported, prices are those of the products it is given (addProduct), nothing is owned,
// and the purchase screen ends as when the player cancels. Only pay(), which nothing here calls, makes
// a purchase paid and owned; a subclass of Store in the tests may call it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends Service
{
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private Store mStore;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mStore = new Store(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mStore;
	}

	/**
	 * The store's binder: its products with their prices, and the player's owned purchases by
	 * product id.
	 */
	public static class Store extends IInAppBillingService.Stub
	{
		private final Context mContext;
		private final LinkedHashMap<String, String> mPrices = new LinkedHashMap<String, String>();
		private final LinkedHashMap<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

		public Store(Context context)
		{
			mContext = context;
		}

		public synchronized void addProduct(String productId, String price)
		{
			mPrices.put(productId, price);
		}

		@Override
		public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return (apiVersion >= 3 && "inapp".equals(type)) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
		{
			ArrayList<String> details = new ArrayList<String>();
			for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			{
				if (mPrices.containsKey(productId))
				{
					details.add("{\"productId\":" + JSONObject.quote(productId) + ",\"type\":\"inapp\",\"price\":"
							+ JSONObject.quote(mPrices.get(productId)) + "}");
				}
			}
			Bundle result = response(BILLING_RESPONSE_RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			if (!mPrices.containsKey(sku))
			{
				return response(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
			}
			if (mOwned.containsKey(sku))
			{
				return response(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			}
			Intent screen = new Intent(mContext, PurchaseScreen.class);
			screen.putExtra("packageName", packageName);
			screen.putExtra("productId", sku);
			screen.putExtra("developerPayload", developerPayload);
			Bundle result = response(BILLING_RESPONSE_RESULT_OK);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return result;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			ArrayList<String> productIds = new ArrayList<String>(mOwned.keySet());
			ArrayList<String> data = new ArrayList<String>();
			for (JSONObject purchase : mOwned.values())
			{
				data.add(purchase.toString());
			}
			Bundle result = response(BILLING_RESPONSE_RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", productIds);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return result;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			for (JSONObject purchase : mOwned.values())
			{
				if (purchase.optString("purchaseToken").equals(purchaseToken))
				{
					mOwned.remove(purchase.optString("productId"));
					return BILLING_RESPONSE_RESULT_OK;
				}
			}
			return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}

		/**
		 * Completes the purchase that a purchase screen was started for as paid: the product becomes
		 * owned, and the answer is the screen's result data for RESULT_OK.
		 */
		protected synchronized Intent pay(Intent purchaseScreen) throws JSONException
		{
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", "stand-in." + mOwned.size());
			purchase.put("packageName", purchaseScreen.getStringExtra("packageName"));
			purchase.put("productId", purchaseScreen.getStringExtra("productId"));
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", purchaseScreen.getStringExtra("developerPayload"));
			purchase.put("purchaseToken", UUID.randomUUID().toString());
			mOwned.put(purchase.getString("productId"), purchase);

			Intent data = new Intent();
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			return data;
		}

		private static Bundle response(int code)
		{
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", code);
			return result;
		}
	}

	/**
	 * The store's purchase screen: the player leaves it without paying.
	 */
	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Intent data = new Intent();
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
}
