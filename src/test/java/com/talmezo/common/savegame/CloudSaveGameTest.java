/*
 * Drives CloudSaveGame end to end under Robolectric. Each test seeds or scripts the main and
 * backup slots in Games.Snapshots and signs in through KaniGooglePlayServices. It then checks what
 * reached the preferences, the stored slot bytes, the toasts and dialogs, and the native callbacks
 * recorded in NativeCalls. Loads and saves finish asynchronously, so each step ends in waitFor,
 * which polls CloudSaveGame's static busy flags and idles the main looper. Those flags and
 * Common's module switches are static, so setUp resets them before each test and tearDown turns
 * the modules back on.
 */
package com.talmezo.common.savegame;

import static android.os.Looper.getMainLooper;
import static com.google.android.gms.games.GamesStatusCodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.format.DateFormat;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.Common;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.NativeCalls;
import com.talmezo.example.ShadowGooglePlayServicesUtil;
import com.talmezo.example.ShadowTextToast;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * The game's cloud save on Play Games snapshots, signed in through the example activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowCloudSaveGameNatives.class, ShadowTextToast.class})
public class CloudSaveGameTest
{
	static final String MAIN = "snapshotTemp";
	static final String BACKUP = "snapshotBACKUP";
	// The recorded form of the status-1 callback from ShadowCloudSaveGameNatives. Tests look for
	// it to see that a load reached the game.
	static final String NATIVE_LOADED = "savedGameStatusChangeNATIVE(1)";

	ExampleGameActivity mAct;

	@Before
	public void setUp()
	{
		Games.reset();
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
		// These flags live in static fields. A test that ended mid-save or after a sync error
		// would otherwise leave them set for the next test.
		CloudSaveGame.mAlreadySavingStateToCloud = false;
		CloudSaveGame.mLoadingStateFromCloud = false;
		CloudSaveGame.mIsManualLoad = false;
		CloudSaveGame.alreadyReportedSyncError = false;
		NativeCalls.CALLS.clear();
		// Set before the activity is built. Being static, they outlast the test, which is why
		// tearDown sets them back to true.
		Common.ADMODULE_ENABLED = false;
		Common.KANIADS_ENABLED = false;
		Common.KANIADS_ORIGINAL_ENABLED = false;
		mAct = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Runs the work that the activity's setup posted to the main looper, so each test starts
		// from a settled activity.
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void tearDown()
	{
		Common.ADMODULE_ENABLED = true;
		Common.KANIADS_ENABLED = true;
		Common.KANIADS_ORIGINAL_ENABLED = true;
	}

	@Test
	public void loadAfterSignInHandsMainSlotToAdapter() throws Exception
	{
		Games.Snapshots.put(MAIN, state(42));
		// signIn returns only after the load that sign-in starts, so the preferences already hold
		// the main slot's 42 coins.
		signIn();
		assertEquals(42, coins());
		assertTrue(NativeCalls.has(NATIVE_LOADED));
	}

	@Test
	public void loadReadsBackupSlotWhenMainSlotFails() throws Exception
	{
		Games.Snapshots.put(MAIN, state(1));
		Games.Snapshots.put(BACKUP, state(7));
		// Only the next open of the main slot fails, returning no data. The load therefore takes
		// the backup slot's 7 coins and still reports "ok".
		Games.Snapshots.answerNextOpen(MAIN, STATUS_SNAPSHOT_FOLDER_UNAVAILABLE, null);
		signIn();
		assertEquals(7, coins());
		assertEquals("ok", CloudSaveJNI.getSaveTimeStatus());
	}

	@Test
	public void saveRequestWritesMainSlotAfterLoadAndBackupWhenDue() throws Exception
	{
		Games.Snapshots.answerNextOpen(MAIN, STATUS_SNAPSHOT_FOLDER_UNAVAILABLE, null);
		Games.Snapshots.answerNextOpen(BACKUP, STATUS_SNAPSHOT_FOLDER_UNAVAILABLE, null);
		signIn();
		// Both slots failed to open during sign-in, so no load has succeeded yet and this request
		// writes nothing.
		save(1, false);
		assertFalse("no save before a load", Games.Snapshots.mData.containsKey(MAIN));

		CloudSaveJNI.loadFromCloudManually();
		loaded();
		// Moves the looper clock past MINUTES_BETWEEN_BACKUPS. This makes the backup due, so
		// save(2) writes the same bytes to both slots.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(CloudSaveGame.MINUTES_BETWEEN_BACKUPS + 1));
		save(2, false);
		assertArrayEquals(CloudSaveGame.mDataAdapter.getGameState(), Games.Snapshots.mData.get(MAIN));
		assertArrayEquals(Games.Snapshots.mData.get(MAIN), Games.Snapshots.mData.get(BACKUP));

		save(3, false);
		assertEquals(3, storedCoins(MAIN));
		assertEquals("backup not due yet", 2, storedCoins(BACKUP));

		// forceBackup writes the backup slot even though the interval since save(2) has not
		// passed.
		save(4, true);
		assertEquals(4, storedCoins(BACKUP));
	}

	@Test
	public void saveRequestAfterUnconnectedLoadLoadsAgain() throws Exception
	{
		Games.Snapshots.put(MAIN, state(42));
		// Not signed in yet, so this load has no connection and ends with a toast.
		CloudSaveJNI.loadFromCloudManually();
		loaded();

		// A save request after a load that had no connection starts another load instead of
		// saving, which shows the second toast.
		CloudSaveJNI.requestSaveToCloud(false);
		loaded();
		assertEquals("a second load, no save", 2, ShadowToast.shownToastCount());
		signIn();
		assertEquals(42, coins());
	}

	@Test
	public void signOutBlocksSavesUntilNextLoad() throws Exception
	{
		Games.Snapshots.put(MAIN, state(1));
		signIn();
		// Sign-out drops the loaded state, so the next save request is not attempted until a new
		// load succeeds.
		KaniGooglePlayServices.gameServicesSignOut();
		shadowOf(getMainLooper()).idle();
		save(5, false);
		assertNull("no save tried", ShadowAlertDialog.getLatestAlertDialog());

		Games.Snapshots.put(MAIN, state(9));
		signIn();
		assertEquals(9, coins());
		save(10, false);
		assertEquals(10, storedCoins(MAIN));
	}

	@Test
	public void saveTimeQueryAnswersTimeAndStatus() throws Exception
	{
		Games.Snapshots.put(MAIN, state(1));
		signIn();
		assertEquals("ok", querySaveTime(true));
		// The expected text is the slot's last-modified time in the device's medium date format
		// and time format, joined by a space.
		Date changed = new Date(Games.Snapshots.mMetadata.get(MAIN).getLastModifiedTimestamp());
		assertEquals(DateFormat.getMediumDateFormat(mAct).format(changed) + " " + DateFormat.getTimeFormat(mAct).format(changed),
				CloudSaveJNI.tryGetSaveTime());

		CloudSaveJNI.requestSaveToCloud(false);
		// The main looper is not idled here, so the save just requested is still running when the
		// status is read.
		assertEquals("busy: saving", querySaveTime(false));
		waitFor(() -> !CloudSaveGame.mAlreadySavingStateToCloud, true);

		KaniGooglePlayServices.gameServicesSignOut();
		shadowOf(getMainLooper()).idle();
		assertEquals("not connected", querySaveTime(true));
	}

	@Test
	public void conflictOnLoadIsResolvedThroughAdapter() throws Exception
	{
		// Always prefers the conflicting side, so the test can tell which side won the resolution.
		CloudSaveGame.mDataAdapter = new ExampleGameActivity.PreferencesDataAdapter()
		{
			@Override
			public byte[] resolveConflict(byte[] original, byte[] conflicting)
			{
				return conflicting;
			}
		};
		Games.Snapshots.put(MAIN, state(1));
		// The next open of the main slot reports a conflict whose other side holds 2 coins. The
		// resolved state must reach both the preferences and the cloud.
		Games.Snapshots.answerNextOpen(MAIN, STATUS_SNAPSHOT_CONFLICT, state(2));
		signIn();
		assertTrue(NativeCalls.has(NATIVE_LOADED));
		assertEquals("the game has the merged state", 2, coins());
		assertEquals("the cloud holds it", 2, storedCoins(MAIN));
		save(3, false);
		assertEquals(3, storedCoins(MAIN));
	}

	@Test
	public void failedLoadsToastAndReportStatus() throws Exception
	{
		Games.Snapshots.answerNextOpen(MAIN, STATUS_SNAPSHOT_NOT_FOUND, null);
		Games.Snapshots.answerNextOpen(BACKUP, STATUS_SNAPSHOT_NOT_FOUND, null);
		signIn();
		assertLoadFailed("Error: Snapshot not found", "Error: No saved game available.");
		save(1, false);
		assertEquals("not found lets the first save create the slot", 1, storedCoins(MAIN));

		// contents unavailable again on the reopen after the reload
		Games.Snapshots.answerNextOpen(MAIN, STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, null);
		manualLoadFails(STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE, "Error: Snapshot contents unavailable", "Error: Saved games unavailable.");
		manualLoadFails(STATUS_SNAPSHOT_FOLDER_UNAVAILABLE, "Error: Snapshot folder unavailable.", "Error: Saved games folder unavailable.");
		// A status with no specific message gets the generic toast, and a save-time status that
		// names the code.
		manualLoadFails(STATUS_SNAPSHOT_CONFLICT_MISSING, "Error: Could not load Snapshot from cloud.", "Error: Unknown error, code: 4006");
	}

	@Test
	public void manualLoadShowsProgressDialogUntilLoaded() throws Exception
	{
		signIn();
		assertNull("none after sign-in", ShadowDialog.getLatestDialog());
		CloudSaveJNI.loadFromCloudManually();
		loaded();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		// The progress dialog has been dismissed by the time the manual load ends.
		assertFalse(dialog.isShowing());

		// Again, once that dialog is gone, from the game's C++ thread, which has no Looper.
		Games.Snapshots.put(MAIN, state(8));
		Thread game = new Thread(CloudSaveJNI::loadFromCloudManually);
		game.start();
		game.join();
		loaded();
		assertEquals(8, coins());
		// A different dialog object shows that the second load built its own dialog rather than
		// reusing the first.
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// Scripts one failed open of the main slot, runs a manual load, and checks the resulting toast
	// and status.
	private void manualLoadFails(int statusCode, String toast, String status) throws Exception
	{
		Games.Snapshots.answerNextOpen(MAIN, statusCode, null);
		CloudSaveJNI.loadFromCloudManually();
		loaded();
		assertLoadFailed(toast, status);
	}

	private static void assertLoadFailed(String toast, String status)
	{
		assertTrue(toast, ShadowToast.showedToast(toast));
		assertEquals(status, CloudSaveJNI.getSaveTimeStatus());
	}

	private static void signIn() throws Exception
	{
		// Idling runs the sign-in's posted work, and loaded then waits for the load that sign-in
		// starts.
		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		shadowOf(getMainLooper()).idle();
		loaded();
	}

	private static void loaded() throws Exception
	{
		waitFor(() -> !CloudSaveGame.mLoadingStateFromCloud, true);
	}

	private static void save(int coins, boolean forceBackup) throws Exception
	{
		// Changes the game state through its preferences, which is where the saved coins are read
		// from (see storedCoins after save(3)).
		Cocos2dxHelper.getSharedPreferences().edit().putInt("coins", coins).commit();
		CloudSaveJNI.requestSaveToCloud(forceBackup);
		waitFor(() -> !CloudSaveGame.mAlreadySavingStateToCloud, true);
	}

	/**
	 * Without idling the main looper, a save or load that is running stays running.
	 */
	private String querySaveTime(boolean idleMainLooper) throws Exception
	{
		// Clearing the status first makes the wait below end only on a fresh answer, not on an
		// earlier one.
		mAct.mCommon.mCloudSave.mSaveTimeStatus = null;
		CloudSaveJNI.requestSaveTime();
		waitFor(() -> CloudSaveJNI.getSaveTimeStatus() != null, idleMainLooper);
		return CloudSaveJNI.getSaveTimeStatus();
	}

	private static void waitFor(BooleanSupplier done, boolean idleMainLooper) throws Exception
	{
		// Polls every 5 ms and fails after 1000 rounds, about 5 s of sleep. The final idle runs
		// callbacks that the finished work posted to the main looper.
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			assertTrue("timed out", i < 1000);
			if (idleMainLooper)
			{
				shadowOf(getMainLooper()).idle();
			}
			Thread.sleep(5);
		}
		if (idleMainLooper)
		{
			shadowOf(getMainLooper()).idle();
		}
	}

	private static byte[] state(int coins) throws Exception
	{
		// Builds what setGameState reads: {"coins":n} under "values", plus a version of 1. For
		// example, state(42) gives values.coins 42.
		return new JSONObject().put("values", new JSONObject().put("coins", coins)).put("version", 1).toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	private static int coins()
	{
		// Returns -1 when the key is missing, so a load that never wrote coins fails the checks
		// instead of matching a default.
		return Cocos2dxHelper.getSharedPreferences().getInt("coins", -1);
	}

	private static int storedCoins(String slot) throws Exception
	{
		// Reads the coins back from a slot's raw bytes. A slot that was never written gives null
		// bytes, and the String constructor throws.
		return new JSONObject(new String(Games.Snapshots.mData.get(slot), StandardCharsets.UTF_8)).getJSONObject("values").getInt("coins");
	}
}
