/*
 * The three answer fields are static and shared by every test that uses this shadow. A test sets
 * them before it drives billing, and reset empties them so values do not carry over. Calls that
 * only notify the game go to NativeCalls under their native names.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import java.util.HashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's side of KaniBillingListener's natives: records the calls, and answers with the ids,
 * permanent items and owned items that the test sets.
 */
@Implements(KaniBillingListener.class)
public class ShadowKaniBillingListenerNatives
{
	/**
	 * Returned as it is by getBillingIDsNATIVE; the empty default means the game lists no ids.
	 */
	public static String[] sBillingIds = new String[0];
	public static HashSet<String> sPermanentItems = new HashSet<String>();
	public static HashSet<String> sOwnedItems = new HashSet<String>();

	public static void reset()
	{
		// Gets a new empty array, since a test may have replaced the array with its own.
		sBillingIds = new String[0];
		sPermanentItems.clear();
		sOwnedItems.clear();
	}

	@Implementation
	protected void onPurchaseStateChangeNATIVE(int state, String itemId, int quantity, long purchaseTime, String developerPayload, String notificationId)
	{
		NativeCalls.record("onPurchaseStateChangeNATIVE", state, itemId, quantity, purchaseTime, developerPayload, notificationId);
	}

	@Implementation
	protected void setPriceAsStringNATIVE(String sku, String price)
	{
		NativeCalls.record("setPriceAsStringNATIVE", sku, price);
	}

	@Implementation
	protected void setCurrentOwnedPurchasesNATIVE(Object[] purchases)
	{
		// Cast to Object so the array is recorded as one argument instead of being spread as
		// varargs.
		NativeCalls.record("setCurrentOwnedPurchasesNATIVE", (Object) purchases);
	}

	@Implementation
	protected void purchaseVerificationFailedNATIVE()
	{
		NativeCalls.record("purchaseVerificationFailedNATIVE");
	}

	@Implementation
	protected boolean isPurchaseOwnedNATIVE(String sku)
	{
		// Set membership is the only answer: a sku that is in neither set reads as not owned and
		// not permanent.
		return sOwnedItems.contains(sku);
	}

	@Implementation
	protected boolean isPermanentItemNATIVE(String sku)
	{
		return sPermanentItems.contains(sku);
	}

	@Implementation
	protected String[] getBillingIDsNATIVE()
	{
		return sBillingIds;
	}

	@Implementation
	protected void startingServerCheckNATIVE()
	{
		NativeCalls.record("startingServerCheckNATIVE");
	}

	@Implementation
	protected void serverCheckFinishedNATIVE(boolean success)
	{
		NativeCalls.record("serverCheckFinishedNATIVE", success);
	}
}
