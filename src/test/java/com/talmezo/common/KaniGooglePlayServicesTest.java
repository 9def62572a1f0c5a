/*
 * Drives Play Games sign-in, sign-out, leaderboards and achievements through
 * KaniGooglePlayServices' static entry points, against a fake Games server that keeps the
 * submitted scores, unlocked achievements and step counts. startGame resets that server, turns off
 * the ad and social modules, builds the example activity and drains the main looper. finishGame
 * undoes those changes, and MultiplayerTest reuses both. Calls into KaniGooglePlayServices post
 * work to the looper, so tests call idle() before checking results. nextScreen reads the next
 * activity the game started for a result, such as the leaderboard or achievements screen.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.idle;

import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in, leaderboards and achievements as the game's C++ reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class KaniGooglePlayServicesTest
{
	ExampleGameActivity mActivity;

	@Before
	public void setUp()
	{
		// Cleared so getDefaultName falls back to its default, which the sign-in test expects to
		// read "Player" before anyone signs in.
		KaniGooglePlayServices.mDefaultName = null;
		mActivity = startGame();
	}

	/**
	 * The example game with a fresh Play Games server, and with the modules that reach ad and social
	 * servers turned off.
	 */
	static ExampleGameActivity startGame()
	{
		Games.reset();
		// MultiplayerTest sees this flag go false while in a room and come back true after
		// quitRoom, so it is set before each game to start from the state outside a room.
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
		setOtherModulesEnabled(false);
		ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Lets the work posted during startup finish before the test begins.
		idle();
		return activity;
	}

	@After
	public void tearDown()
	{
		finishGame();
	}

	/**
	 * Puts back the settings that startGame and the tests change.
	 */
	static void finishGame()
	{
		setOtherModulesEnabled(true);
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
		// Tests set mMaxLength to 4 or 20, and it goes back to 0 here.
		Common.mMaxLength = 0;
	}

	static void setOtherModulesEnabled(boolean enabled)
	{
		Common.ADMODULE_ENABLED = enabled;
		Common.FACEBOOK_ENABLED = enabled;
		Common.KANIADS_ENABLED = enabled;
		Common.KANIADS_ORIGINAL_ENABLED = enabled;
	}

	void signIn()
	{
		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		idle();
	}

	IntentForResult nextScreen()
	{
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	@Test
	public void signInWithoutPlayServicesShowsTheErrorDialog()
	{
		// Without the Play-services shadow the availability check fails, so sign-in shows an error
		// dialog instead of connecting.
		assertNull(ShadowDialog.getLatestDialog());
		signIn();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(KaniGooglePlayServices.currentlyConnected());
	}

	@Test
	@Config(shadows = ShadowGooglePlayServicesUtil.class)
	public void signInSubmitsTheScoreThenOpensTheChosenScreen()
	{
		assertEquals("Player", KaniGooglePlayServices.getDefaultName());
		Games.Players.mCurrentPlayer = new Player("player_1", "Annabelle Smith");
		// With a max length of 4, the name taken from the signed-in player is cut to its first
		// four characters, and that becomes the new default name.
		Common.mMaxLength = 4;

		// Score 120 and screen 1: once connected, the score is stored for "board" and the
		// leaderboard screen for that board opens.
		KaniGooglePlayServices.gameServicesSignIn("board", 120, 1);
		idle();
		assertEquals(Long.valueOf(120), Games.Leaderboards.mScores.get("board"));
		IntentForResult screen = nextScreen();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", screen.intent.getAction());
		assertEquals("board", screen.intent.getStringExtra("leaderboard_id"));
		assertEquals("Anna", KaniGooglePlayServices.getDefaultName());

		// While already signed in, a second call still submits the new score 150, and screen 2
		// opens achievements.
		KaniGooglePlayServices.gameServicesSignIn("board", 150, 2);
		idle();
		assertEquals(Long.valueOf(150), Games.Leaderboards.mScores.get("board"));
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", nextScreen().intent.getAction());
	}

	@Test
	@Config(shadows = ShadowGooglePlayServicesUtil.class)
	public void signOutOnlyWhileConnectedForceLogOutAlsoStopsASignIn()
	{
		signIn();
		KaniGooglePlayServices.gameServicesSignOut();
		idle();
		assertFalse(KaniGooglePlayServices.currentlyConnected());

		// A sign-out issued before the posted sign-in has run is ignored because nothing is
		// connected yet, so the sign-in then completes.
		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		KaniGooglePlayServices.gameServicesSignOut();
		idle();
		assertTrue(KaniGooglePlayServices.currentlyConnected());

		KaniGooglePlayServices.gameServicesForceLogOut();
		idle();
		assertFalse(KaniGooglePlayServices.currentlyConnected());

		// A force log-out also cancels a sign-in still in progress, leaving it neither connected
		// nor connecting.
		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		KaniGooglePlayServices.gameServicesForceLogOut();
		idle();
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		assertFalse(KaniGooglePlayServices.isConnecting());
	}

	@Test
	@Config(shadows = ShadowGooglePlayServicesUtil.class)
	public void scoresGoToTheBoardOnlyWhileSignedIn()
	{
		// Before sign-in, both calls do nothing: no score is stored and no screen starts.
		KaniGooglePlayServices.updateTopScoreLeaderboard("b2", 999);
		KaniGooglePlayServices.showLeaderboards("b2");
		idle();
		assertTrue(Games.Leaderboards.mScores.isEmpty());
		assertNull(nextScreen());

		signIn();
		KaniGooglePlayServices.updateTopScoreLeaderboard("b2", 300);
		KaniGooglePlayServices.showLeaderboards("b2");
		idle();
		assertEquals(Long.valueOf(300), Games.Leaderboards.mScores.get("b2"));
		IntentForResult screen = nextScreen();
		assertEquals("b2", screen.intent.getStringExtra("leaderboard_id"));
		// Leaderboards open with request code 5001 and achievements with 5002.
		assertEquals(5001, screen.requestCode);
	}

	@Test
	@Config(shadows = ShadowGooglePlayServicesUtil.class)
	public void achievementsUnlockIncrementAndShow()
	{
		// a0 is unlocked before sign-in and dropped, so a1 is the only unlocked achievement.
		KaniGooglePlayServices.unlockAchievement("a0");
		idle();
		signIn();
		KaniGooglePlayServices.unlockAchievement("a1");
		idle();
		KaniGooglePlayServices.incrementAchievement("a2", 3);
		idle();
		// Increments add up: 3 then 2 gives 5 steps for a2.
		KaniGooglePlayServices.incrementAchievement("a2", 2);
		idle();
		KaniGooglePlayServices.showAchievements();
		idle();
		assertEquals("[a1]", Games.Achievements.mUnlocked.toString());
		assertEquals(Integer.valueOf(5), Games.Achievements.mSteps.get("a2"));
		IntentForResult screen = nextScreen();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
		assertEquals(5002, screen.requestCode);
	}

	@Test
	@Config(shadows = ShadowGooglePlayServicesUtil.class)
	public void connectionStateAndPlayerId()
	{
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		assertEquals("", KaniGooglePlayServices.getGooglePlayId());

		KaniGooglePlayServices.gameServicesSignIn("board", 0, 0);
		// Running a single main-looper task starts the connection without finishing it, so the
		// in-between connecting state can be checked.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(KaniGooglePlayServices.isConnecting());
		assertFalse(KaniGooglePlayServices.currentlyConnected());
		idle();
		assertFalse(KaniGooglePlayServices.isConnecting());
		assertTrue(KaniGooglePlayServices.currentlyConnected());
		assertEquals("player_1", KaniGooglePlayServices.getGooglePlayId());
	}
}
