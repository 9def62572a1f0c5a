/*
 * Checks that the Moga controller Common hands out is bound to the example game activity and
 * follows its lifecycle, and that there is none while the game-controller flag is off. setUp
 * clears both static controller references before each test, so an instance from one test is never
 * found by the next. tearDown puts the two flags back to their usual values.
 */
package com.talmezo.common;

import static org.junit.Assert.*;

import com.bda.controller.Controller;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.gamecontroller.KaniGameController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KaniGameControllerTest
{
	@Before
	public void setUp()
	{
		Common.ADMODULE_ENABLED = false;
		// Replaces the country-code lookup URL with a local one for these tests.
		AdNetworkHelper.URL_FOR_COUNTRYCODE = "http://127.0.0.1:9/";
		Common.mGameController = null;
		KaniGameController.mMogaController = null;
	}

	@After
	public void tearDown()
	{
		Common.GAMECONTROLLER_ENABLED = false;
		Common.ADMODULE_ENABLED = true;
	}

	@Test
	public void controllerFollowsTheActivity()
	{
		Common.GAMECONTROLLER_ENABLED = true;
		// setup() runs create, start and resume, so the controller is already made and initialized
		// by the time the test reads it.
		ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		Controller moga = Common.getMogaControllerInstance();
		assertSame(game.get(), moga.mContext);
		assertTrue(moga.mInitialized);
		game.pause();
		assertTrue(moga.mPaused);
		game.resume();
		assertFalse(moga.mPaused);
		// Only after a full pause, stop and destroy is the controller expected to be marked
		// exited.
		game.pause().stop().destroy();
		assertTrue(moga.mExited);
	}

	@Test
	public void noControllerWithoutTheFlag()
	{
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		assertNull(Common.getMogaControllerInstance());
	}
}
