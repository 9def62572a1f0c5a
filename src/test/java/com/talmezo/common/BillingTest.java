/*
 * Drives a game purchase end to end: the example activity starts and binds the billing service,
 * KaniBillingListener sends the request, and the store's answer comes back through
 * onActivityResult. Each test then checks the native calls and toasts that result. setUp clears
 * the static billing flags, the recorded native calls and the shadow natives' state, and it adds
 * three priced products to a fresh store. Tests never share a purchase. The native calls land in
 * NativeCalls.CALLS as strings and are matched by exact text or by prefix. idle() runs work
 * already posted to the main looper, and await() is used where an answer comes later than that.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.await;
import static com.talmezo.example.MainLooper.idle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.talmezo.common.billing.KaniGoogleBillingAdapter;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.NativeCalls;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * In-app billing through KaniBillingListener's entry points, the example activity and the Play
 * Store's billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKaniBillingListenerNatives.class)
public class BillingTest
{
	/**
	 * The action the billing code binds to. startWithStore maps it, in the store app's package, to
	 * mStore, and supportCheckOnStart declares it unbindable to model a device without the
	 * service.
	 */
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	/** The store, with the one hook that only tests have: the player pays. */
	static class PaidStore extends StoreBillingService.Store
	{
		/**
		 * Zero leaves the store's own response code alone. Any other value overwrites
		 * RESPONSE_CODE in every getPurchases answer, which is how restoreTransactions is made to
		 * fail.
		 */
		int mPurchasesResponse = 0;

		PaidStore(Application app)
		{
			super(app);
		}

		/**
		 * Returns the intent the purchase screen would have returned after payment, carrying
		 * INAPP_PURCHASE_DATA; buyPaid feeds it back to the activity.
		 */
		Intent payFor(Intent purchaseScreen) throws Exception
		{
			return pay(purchaseScreen);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// The store builds the real answer first, so only the code changes and the item lists
			// stay as they were.
			Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
			if (mPurchasesResponse != 0)
			{
				result.putInt("RESPONSE_CODE", mPurchasesResponse);
			}
			return result;
		}
	}

	private Application mApp;
	private PaidStore mStore;
	private ActivityController<ExampleGameActivity> mController;

	@Before
	public void setUp()
	{
		// The other modules stay off for the whole test; tearDown sets them all back to true.
		setOtherModules(false);
		NativeCalls.CALLS.clear();
		ShadowKaniBillingListenerNatives.reset();
		L.setLanguage("en");
		// Static state outlives a test. Resetting it makes each test's support check start from
		// Unknown and the server-alive flag from false.
		KaniBillingListener.mBillingSupported = KaniBillingListener.BillingSupportedEnum.Unknown;
		KaniGoogleBillingAdapter.mServerWasAliveLastTimeWhenChecked = false;
		mApp = RuntimeEnvironment.getApplication();
		mStore = new PaidStore(mApp);
		// Prices are kept exactly as the store reports them; pricesOfTheGamesIds expects these
		// strings in setPriceAsStringNATIVE.
		mStore.addProduct("coins", "0,99 €");
		mStore.addProduct("gems", "1,99 €");
		mStore.addProduct("sword", "4,99 €");
	}

	@After
	public void tearDown()
	{
		setOtherModules(true);
		Common.IAP_VERIFICATION_ENABLED = false;
	}

	private static void setOtherModules(boolean on)
	{
		Common.ADMODULE_ENABLED = Common.FACEBOOK_ENABLED = Common.KANIGPS_ENABLED = on;
		Common.KANIADS_ENABLED = Common.KANIADS_ORIGINAL_ENABLED = on;
	}

	/** The game starts on a device whose Play Store answers the billing service's intent. */
	private ExampleGameActivity startWithStore()
	{
		// Only an intent with this action and the store's package resolves to mStore; without this
		// mapping the bind has no service to reach.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StoreBillingService.class.getName()), mStore);
		return start();
	}

	private ExampleGameActivity start()
	{
		// setup runs create, start and resume. idle then delivers the posted service connection,
		// so billing support is known when this returns.
		mController = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		idle();
		return mController.get();
	}

	private static boolean called(String prefix)
	{
		// Matches by prefix so a test can ignore trailing arguments such as the purchase time; the
		// list's lock is held for the whole scan.
		synchronized (NativeCalls.CALLS)
		{
			return NativeCalls.CALLS.stream().anyMatch(c -> c.startsWith(prefix));
		}
	}

	/** The game asks to buy; the store's purchase screen is started, and its answer comes back to the activity. */
	private Intent requestPurchase(String sku)
	{
		// True means the request went to the store. idle lets the purchase screen start, and the
		// extras show that the SKU and payload reached it unchanged.
		assertTrue(KaniBillingListener.requestPurchase(sku, "inapp", "payload"));
		idle();
		Intent screen = shadowOf(mApp).getNextStartedActivity();
		assertEquals(StoreBillingService.PurchaseScreen.class.getName(), screen.getComponent().getClassName());
		assertEquals(sku, screen.getStringExtra("productId"));
		assertEquals("payload", screen.getStringExtra("developerPayload"));
		return screen;
	}

	private void answer(ExampleGameActivity act, int resultCode, Intent data)
	{
		// Uses the request code from the activity's last intent-sender start, so the answer is
		// handled as the result of that purchase.
		shadowOf(act).callOnActivityResult(shadowOf(act).getLastIntentSenderRequest().requestCode, resultCode, data);
		idle();
	}

	/** The player pays; returns the purchase data the store answered with. */
	private JSONObject buyPaid(ExampleGameActivity act, String sku) throws Exception
	{
		Intent data = mStore.payFor(requestPurchase(sku));
		answer(act, Activity.RESULT_OK, data);
		// The parsed purchase gives the token for confirmPurchaseOk and the fields reported()
		// needs.
		return new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
	}

	private static String reported(JSONObject purchase) throws Exception
	{
		// The exact native call for a successful purchase, e.g. coins bought at time 1000 with
		// payload "payload" and token "t" gives "onPurchaseStateChangeNATIVE(0, coins, 1, 1000,
		// payload, t)"; failures in these tests start with 1 instead.
		return "onPurchaseStateChangeNATIVE(0, " + purchase.getString("productId") + ", 1, " + purchase.getLong("purchaseTime")
				+ ", " + purchase.getString("developerPayload") + ", " + purchase.getString("purchaseToken") + ")";
	}

	private boolean owned(String sku)
	{
		// Asks the store directly, at API version 3 with no continuation token; a consumed item
		// drops out of this list.
		return mStore.getPurchases(3, mApp.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(sku);
	}

	@Test
	public void supportCheckOnStart()
	{
		startWithStore();
		assertTrue(KaniBillingListener.isBillingSupported());

		// A device without the billing service
		shadowOf(mApp).declareActionUnbindable(BIND);
		// A second start in the same application, now with the action unbindable, reruns the
		// support check and gets false.
		start();
		assertFalse(KaniBillingListener.isBillingSupported());
		// The language changes after the check, so the toast must be looked up in the current
		// language rather than in the one at start.
		L.setLanguage("fi");
		assertFalse(KaniBillingListener.requestPurchase("coins", "inapp", "payload"));
		idle();
		assertEquals(L.getText("inappnotsupported"), ShadowToast.getTextOfLatestToast());
		// A refused request is still reported to the game, as a failure for that SKU.
		assertTrue(called("onPurchaseStateChangeNATIVE(1, coins, 1, "));
	}

	@Test
	public void pricesOfTheGamesIds()
	{
		// The ids the native side lists; prices for them arrive later than one idle, hence await.
		ShadowKaniBillingListenerNatives.sBillingIds = new String[] { "coins", "gems" };
		startWithStore();
		await(() -> NativeCalls.has("setPriceAsStringNATIVE(coins, 0,99 €)") && NativeCalls.has("setPriceAsStringNATIVE(gems, 1,99 €)"));
	}

	@Test
	public void purchaseUnpaidThenPaid() throws Exception
	{
		ExampleGameActivity act = startWithStore();
		Intent screen = requestPurchase("coins");
		// The real purchase screen, started and left without paying; its result code and intent
		// are what the activity is then given.
		Activity storeScreen = Robolectric.buildActivity(StoreBillingService.PurchaseScreen.class, screen).setup().get();
		answer(act, shadowOf(storeScreen).getResultCode(), shadowOf(storeScreen).getResultIntent());
		assertTrue(called("onPurchaseStateChangeNATIVE(1, coins, 1, "));
		assertFalse(called("onPurchaseStateChangeNATIVE(0"));

		// After the unpaid attempt, the same SKU can still be bought and is reported as a success.
		JSONObject purchase = buyPaid(act, "coins");
		assertTrue(NativeCalls.has(reported(purchase)));
	}

	@Test
	public void purchaseErrorsAreShown()
	{
		ExampleGameActivity act = startWithStore();
		L.setLanguage("de");
		// An unknown SKU still counts as sent, but the store refuses it: the toast is the failure
		// text followed by the store's response code.
		assertTrue(KaniBillingListener.requestPurchase("unknown", "inapp", "payload"));
		idle();
		assertEquals(L.getText("purchasefailederror") + "4", ShadowToast.getTextOfLatestToast());
		assertTrue(called("onPurchaseStateChangeNATIVE(1, unknown, 1, "));

		requestPurchase("coins");
		// RESULT_OK with no data gets its own message rather than the coded one.
		answer(act, Activity.RESULT_OK, null);
		assertEquals(L.getText("purchasefailednoerror"), ShadowToast.getTextOfLatestToast());
		assertTrue(called("onPurchaseStateChangeNATIVE(1, coins, 1, "));
	}

	@Test
	public void confirmConsumesConsumableKeepsPermanent() throws Exception
	{
		// Confirming a permanent item keeps it at the store, while confirming a consumable
		// consumes it; consumption finishes later, hence await.
		ShadowKaniBillingListenerNatives.sPermanentItems.add("sword");
		ExampleGameActivity act = startWithStore();
		JSONObject coins = buyPaid(act, "coins");
		JSONObject sword = buyPaid(act, "sword");

		assertTrue(KaniBillingListener.confirmPurchaseOk(sword.getString("purchaseToken")));
		assertTrue(KaniBillingListener.confirmPurchaseOk(coins.getString("purchaseToken")));
		await(() -> !owned("coins"));
		assertTrue(owned("sword"));
	}

	@Test
	public void restoreTransactions() throws Exception
	{
		ExampleGameActivity act = startWithStore();
		buyPaid(act, "sword");
		// The items the store lists are passed to the game as one list.
		assertTrue(KaniBillingListener.restoreTransactions());
		await(() -> NativeCalls.has("setCurrentOwnedPurchasesNATIVE([sword])"));

		mStore.mPurchasesResponse = 2;
		KaniBillingListener.restoreTransactions();
		// With RESPONSE_CODE forced to 2 the restore fails, and the toast shows that code after
		// the text.
		await(() -> (L.getText("restorefailedgoogle") + "2").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unconfirmedPurchasesReportedAgainOnResume() throws Exception
	{
		// Coins stay unconfirmed, gems are confirmed and consumed, and sword is marked owned on
		// the native side, so a resume has to report coins again and neither of the other two.
		ShadowKaniBillingListenerNatives.sPermanentItems.add("sword");
		ExampleGameActivity act = startWithStore();
		JSONObject coins = buyPaid(act, "coins");
		JSONObject gems = buyPaid(act, "gems");
		buyPaid(act, "sword");
		ShadowKaniBillingListenerNatives.sOwnedItems.add("sword");
		KaniBillingListener.confirmPurchaseOk(gems.getString("purchaseToken"));
		await(() -> !owned("gems"));
		// Cleared so that only what the resume reports is checked.
		NativeCalls.CALLS.clear();

		String coinsAgain = reported(coins);
		mController.pause().resume();
		await(() -> NativeCalls.has(coinsAgain));
		assertFalse(called("onPurchaseStateChangeNATIVE(0, gems"));
		assertFalse(called("onPurchaseStateChangeNATIVE(0, sword"));
	}

	@Test
	public void verificationWaitsForServer() throws Exception
	{
		// With verification on, a paid purchase waits for the server check before the game hears
		// of it.
		Common.IAP_VERIFICATION_ENABLED = true;
		ExampleGameActivity act = startWithStore();
		JSONObject coins = buyPaid(act, "coins");
		assertTrue(NativeCalls.has("startingServerCheckNATIVE()"));
		assertFalse(called("onPurchaseStateChangeNATIVE"));
		assertTrue(KaniBillingListener.serverIsAliveCallback());
		// Main-looper time moves on by one second so the check, told the server is alive, can
		// finish with true and release the purchase.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(NativeCalls.has("serverCheckFinishedNATIVE(true)"));
		assertTrue(NativeCalls.has(reported(coins)));

		// The server does not answer: the purchase does not reach the game
		NativeCalls.CALLS.clear();
		buyPaid(act, "gems");
		// With no alive callback, 30 seconds of main-looper time end the check as failed, and the
		// purchase is held back from the game.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(NativeCalls.has("serverCheckFinishedNATIVE(false)"));
		assertTrue(NativeCalls.has("purchaseVerificationFailedNATIVE()"));
		assertFalse(called("onPurchaseStateChangeNATIVE"));
	}
}
