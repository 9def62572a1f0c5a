/*
 * Runs KaniFacebook's login, picture-share and logout flows through the Facebook SDK's Session and
 * UiLifecycleHelper inside the example activity, with no network. Sessions are opened straight
 * from an access token, and each login screen is found as an activity started for a result and
 * then cancelled. Judging by the tests' own notes, the lifecycle helper passes session changes to
 * KaniFacebook only while the activity is resumed, so the tests pause and resume to decide when a
 * change is seen. ShadowRequest keeps the last Graph request that was executed so its method and
 * parameters can be checked. The SDK package is instrumented so this shadow applies to it.
 */
package com.talmezo.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;
import static com.talmezo.example.MainLooper.await;
import static com.talmezo.example.MainLooper.idle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.LoginActivity;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowKaniFacebookNatives.class, KaniFacebookTest.ShadowRequest.class}, instrumentedPackages = {"com.talmezo", "com.facebook"})
public class KaniFacebookTest
{
	// The exact native call the game receives when a share or login ends without posting.
	static final String SHARE_FAILED = "actionCompleteWithUserdataNATIVE(9, 0)";

	/** The Graph requests as they leave for the network (there is none here). */
	@Implements(Request.class)
	public static class ShadowRequest
	{
		static Request sLast;
		@RealObject Request mReal;

		@Implementation
		protected RequestAsyncTask executeAsync()
		{
			sLast = mReal;
			// Records the request, then calls the real executeAsync through the @Direct reflector,
			// so the shadow does not run itself again.
			return reflector(RequestDirect.class, mReal).executeAsync();
		}

		@ForType(Request.class)
		interface RequestDirect
		{
			@Direct
			RequestAsyncTask executeAsync();
		}
	}

	ActivityController<ExampleGameActivity> mGame;
	ExampleGameActivity mAct;

	@Before
	public void setUp()
	{
		Common.ADMODULE_ENABLED = false;
		// The country-code lookup goes to a loopback address.
		AdNetworkHelper.URL_FOR_COUNTRYCODE = "http://127.0.0.1:9/";
		NativeCalls.CALLS.clear();
		ShadowRequest.sLast = null;
		// Clears the static active session and the last request, which would otherwise carry over
		// between tests.
		Session.setActiveSession(null);
		mGame = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		mAct = mGame.get();
	}

	@After
	public void tearDown()
	{
		// Paused, the lifecycle helper stops listening for the next test's sessions.
		mGame.pause().stop().destroy();
		Common.ADMODULE_ENABLED = true;
	}

	/** A session that the SDK opens with a token, as after the player's login. */
	Session open(String token, String... permissions)
	{
		// The token expires one hour after now, with the given permissions; no callback is passed.
		Session.openActiveSessionWithAccessToken(mAct, AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600000), null, null, Arrays.asList(permissions)), null);
		idle();
		return Session.getActiveSession();
	}

	/** The login screen started for a result; the player leaves it without logging in. */
	Intent loginStarted()
	{
		ShadowActivity.IntentForResult login = shadowOf(mAct).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		return login.intent;
	}

	void cancel(Intent login)
	{
		// Cancelled with no data, as when the player backs out.
		shadowOf(mAct).receiveResult(login, Activity.RESULT_CANCELED, null);
		idle();
	}

	@Test
	public void authorizeClearsTheOldTokenAndStartsTheLoginScreen()
	{
		// An old token with the read permissions would open the session without a login.
		open("OLD", "public_profile", "user_friends");
		KaniFacebook.authorize();
		idle();
		UiLifecycleHelper helper = mAct.mCommon.mFacebook.getLifecycleHelper();
		// Paused, the helper lets no session change through; the result still reaches the session.
		mGame.pause();
		cancel(loginStarted());
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(NativeCalls.CALLS.isEmpty());
		mGame.resume();

		KaniFacebook.authorize();
		idle();
		// A second authorize reuses the same lifecycle helper; resumed, the cancel is reported as
		// SHARE_FAILED.
		assertSame(helper, mAct.mCommon.mFacebook.getLifecycleHelper());
		Intent login = loginStarted();
		mGame.pause().resume();
		cancel(login);
		assertTrue(NativeCalls.has(SHARE_FAILED));
	}

	@Test
	public void shareAsksForPublishOnceThenClosesTheSession()
	{
		KaniFacebook.authorizeToSharePicture("Hello", new byte[] { 1 });
		idle();
		cancel(loginStarted());
		NativeCalls.CALLS.clear();
		// Resumed, the lifecycle helper now hands the next active session to KaniFacebook.
		mGame.pause().resume();
		// A read-only session makes the share ask for publish permission with a second login while
		// the session stays open; cancelling that closes the session, starts no third login and
		// reports one failure.
		Session session = open("READ", "public_profile");
		Intent ask = loginStarted();
		assertTrue(session.isOpened());
		cancel(ask);
		assertTrue(session.isClosed());
		assertNull(shadowOf(mAct).getNextStartedActivityForResult());
		assertEquals(Arrays.asList(SHARE_FAILED), NativeCalls.CALLS);
	}

	@Test
	public void shareAgainWhileTheLastLoginIsOpenReportsNoFailure()
	{
		KaniFacebook.authorizeToSharePicture("Hello", new byte[] { 1 });
		idle();
		loginStarted();
		// Resumed, the lifecycle helper hands the login's session to KaniFacebook.
		mGame.pause().resume();
		NativeCalls.CALLS.clear();
		// A second share while the first login is still open starts a login and reports no
		// failure.
		KaniFacebook.authorizeToSharePicture("Hello", new byte[] { 1 });
		idle();
		loginStarted();
		assertTrue(NativeCalls.CALLS.isEmpty());
	}

	@Test
	public void shareWithPublishPostsThePictureAsJpeg() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×3 PNG goes in; the request must carry a JPEG, starting with bytes FF D8, whose
		// decoded width is still 4.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		KaniFacebook.authorizeToSharePicture("Hello", png.toByteArray());
		idle();
		cancel(loginStarted());
		NativeCalls.CALLS.clear();
		// Resumed, the lifecycle helper now hands the next active session to KaniFacebook.
		mGame.pause().resume();
		open("PUBLISH", "public_profile", "publish_actions");
		Request post = ShadowRequest.sLast;
		assertEquals(HttpMethod.POST, post.getHttpMethod());
		assertEquals("Hello", post.getParameters().getString("message"));
		byte[] jpeg = post.getParameters().getByteArray("source");
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// No network here: the Graph API answers with an error.
		await(() -> !NativeCalls.CALLS.isEmpty());
		assertEquals(Arrays.asList(SHARE_FAILED), NativeCalls.CALLS);

		// Sent once: a later login with publish_actions posts nothing.
		ShadowRequest.sLast = null;
		KaniFacebook.authorize();
		idle();
		cancel(loginStarted());
		mGame.pause().resume();
		open("AGAIN", "public_profile", "publish_actions");
		assertNull(ShadowRequest.sLast);
	}

	@Test
	public void logoutAndTheSessionQueries()
	{
		assertFalse(KaniFacebook.currentlyLogged());
		// With no session the token is the empty string, not null, and the same holds after
		// logout.
		assertEquals("", KaniFacebook.getAccessToken());
		open("TOKEN", "public_profile");
		assertTrue(KaniFacebook.currentlyLogged());
		assertEquals("TOKEN", KaniFacebook.getAccessToken());
		KaniFacebook.logout();
		idle();
		assertFalse(KaniFacebook.currentlyLogged());
		assertEquals("", KaniFacebook.getAccessToken());
	}

	@Test
	public void likeUsOpensTheStudiosPage()
	{
		mAct.mCommon.mFacebook.likeUsAtFacebook();
		Intent browser = shadowOf(mAct).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.facebook.com/examplestudio"), browser.getData());
	}
}
