// Stand-in for the Tapjoy SDK's entry point: it connects on the main looper, shows the offer wall
// while connected, and keeps the player's managed currency (points), whose balance it tells and
// from which it spends.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy
{
	// Test switch: the next placement content request fails.
	public static boolean failNextLoad = false;
	// The player's points on the Tapjoy side, and how often the offer wall has been opened.
	public static int currencyBalance = 0;
	public static int offerWallShows = 0;
	public static final String CURRENCY_NAME = "points";

	private static boolean sConnected = false;
	private static boolean sDebug = false;
	private static Activity sActivity = null;

	public static void connect(Context context, String sdkKey, Hashtable<String, String> connectFlags, final TJConnectListener listener)
	{
		sConnected = false;
		post(new Runnable()
		{
			public void run()
			{
				sConnected = true;
				listener.onConnectSuccess();
			}
		});
	}

	public static boolean isConnected()
	{
		return sConnected;
	}

	public static void setDebugEnabled(boolean debug)
	{
		sDebug = debug;
	}

	public static void onActivityStart(Activity activity)
	{
		sActivity = activity;
	}

	public static void onActivityStop(Activity activity)
	{
		if (sActivity == activity)
		{
			sActivity = null;
		}
	}

	public static void showOffers()
	{
		if (sConnected)
		{
			offerWallShows++;
		}
	}

	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (!sConnected)
				{
					listener.onGetCurrencyBalanceResponseFailure("not connected");
					return;
				}
				listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, currencyBalance);
			}
		});
	}

	public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (!sConnected)
				{
					listener.onSpendCurrencyResponseFailure("not connected");
				}
				else if (amount > currencyBalance)
				{
					listener.onSpendCurrencyResponseFailure("balance too low");
				}
				else
				{
					currencyBalance -= amount;
					listener.onSpendCurrencyResponse(CURRENCY_NAME, currencyBalance);
				}
			}
		});
	}

	static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
