/*
 * Bridges in-app billing requests from static, native-callable entry points to a Google billing
 * adapter. The constructor builds the adapter and a WeakHandler around it. Every request, and the
 * support and purchase-queue checks started from the activity lifecycle hooks, is then posted as a
 * message code to that handler rather than run directly. The static request methods report only
 * the support state known when they are called, so a request made before the check finishes
 * returns false. Native methods carry results back to native code.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.billing.KaniGoogleBillingAdapter;

public class KaniBillingListener
{
	
	/**
	 * Message codes posted to the handler; they share one numbering with the codes declared below,
	 * so each value must stay distinct.
	 */
	public static final int CHECK_BILLING_SUPPORTED_TOAST_IF_NOT = 2;
	public static final int BUY_ITEM = 3;
	public static final int RESTORE_TRANSACTIONS = 4;
	
	public static String mProductIdToBuy = "";
	public static String mPayloadToBuy = "";
	
	
	

    public static final int START_CHECK_BILLING_SUPPORTED = 1;
    public static final int CONFIRM_PURCHASE = 5;
    public static final int CHECK_PURCHASE_QUEUE = 6;
    
    /**
     * Static so the static request methods can reach it; it stays null until an instance is
     * constructed, and those methods return false in that case.
     */
    private static WeakHandler mHandler = null;

    /**
     * Fixed to Google, so the constructor always creates the adapter and the handler.
     */
    public static final BillingMode mBillingMode = BillingMode.Google;
    /**
     * Read by isBillingSupported; only Supported counts as true, so Unknown behaves like
     * NotSupported.
     */
    public static BillingSupportedEnum mBillingSupported = BillingSupportedEnum.Unknown;

    public enum BillingSupportedEnum
    {
        Unknown, NotSupported, Supported
    };

    public enum BillingMode
    {
        Amazon, Google
    };

    Activity mContext;
    KaniGoogleBillingAdapter mGoogleBilling;

    public KaniBillingListener(Activity act)
    {
        mContext = act;
        if (mBillingMode == BillingMode.Google)
        {
            mGoogleBilling = new KaniGoogleBillingAdapter(mContext, this);
            // Replaces any handler from an earlier instance, so the static methods post to the
            // newest one.
            mHandler = new WeakHandler(mGoogleBilling);
            
        }
            
    }

    private void runPurchaseQueueIfNeeded()
    {
        mHandler.sendEmptyMessage(CHECK_PURCHASE_QUEUE);
    };
    
    
    public void onDestroy()
    {
        if (mGoogleBilling != null)
        {
            mGoogleBilling.onDestroy();
        }
    }

    public void onStart()
    {
        // Relies on the constructor having set mHandler, which the fixed Google mode guarantees.
        mHandler.sendEmptyMessage(START_CHECK_BILLING_SUPPORTED);
    }

    public void onResume()
    {
        runPurchaseQueueIfNeeded();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("KaniBillingListener", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        boolean retValue = false;
        if (mGoogleBilling != null)
        {
            // True only when the adapter handles the result; stays false when there is no adapter.
            retValue = mGoogleBilling.onActivityResult(requestCode, resultCode, data);
        }
        return retValue;
    }

    public static boolean isBillingSupported() {

    	return mBillingSupported == BillingSupportedEnum.Supported;
    	
    }
    
    public static boolean requestPurchase(String id, String type, String payload)
    {
    	
    	System.out.println("requestPurchase. Id: " + id);
    	
        if (mHandler == null)
        {
            System.out.println("HANDLER NULL. requestPurchase. Id: " + id);
            
            return false;
            
        } else {

	    	// Set the id and payload first; the handler reads them from these static fields.
	    	mProductIdToBuy = id;
	    	mPayloadToBuy = payload;
	    	mHandler.sendEmptyMessage(BUY_ITEM);
	    	
	        // Reports the support state at posting time, not the outcome of the purchase, which is
	        // still waiting in the handler queue.
	        return isBillingSupported();
       }
    }
    
    public static boolean restoreTransactions()
    {
    	System.out.println("restoreTransactions.");
    	
        if (mHandler == null)
        {
            System.out.println("HANDLER NULL. restoreTransactions");
            return false;
            
        } else {
        	
	  		mHandler.sendEmptyMessage(RESTORE_TRANSACTIONS);
        	
	        return isBillingSupported();
       }    	
    }
    
    public static boolean confirmPurchaseOk(String nid)
    {
    	
        if (mHandler == null)
        {
            System.out.println("HANDLER NULL. confirmPurchaseOk");
            
            return false;
            
        } else {
        	
        	// Unlike BUY_ITEM, the notification id travels in the message's obj field, so each
        	// confirmation carries its own id.
        	mHandler.sendMessage(Message.obtain(null, CONFIRM_PURCHASE, nid));
        	
	        return isBillingSupported();
       }
    }    
    
    public static boolean serverIsAliveCallback()
    {
    	// Sets a static flag on the adapter; the return value is always true.
    	KaniGoogleBillingAdapter.mServerWasAliveLastTimeWhenChecked = true;
    	return true;
    }
    

    public native void onPurchaseStateChangeNATIVE(int state, String itemId, int quantity, long purchaseTime,
            String developerPayload, String notificationId);

    public native void setPriceAsStringNATIVE(String sku, String price);

    public native void setCurrentOwnedPurchasesNATIVE(Object[] purchases);

    public native void purchaseVerificationFailedNATIVE();

    public native boolean isPurchaseOwnedNATIVE(String sku);

    public native boolean isPermanentItemNATIVE(String sku);

    public native String[] getBillingIDsNATIVE();

    public native void startingServerCheckNATIVE();

    public native void serverCheckFinishedNATIVE(boolean success);
}
