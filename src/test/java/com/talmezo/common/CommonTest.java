/*
 * Runs Common's static helpers inside a started example activity and checks what they leave
 * behind: started intents, choosers, alert dialogs, toasts, window flags and the native calls
 * recorded in NativeCalls.CALLS. The six module flags are read into mFlags when the test object is
 * built, before setUp turns them all off, and tearDown writes them back. setUp also resets the ad
 * id and the renderer's frame rate, which are static, so one test's value doesn't reach the next.
 * Work that the helpers post to the main looper is run with idle() before the results are read,
 * and answers from other threads are waited for with await().
 */
package com.talmezo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talmezo.example.MainLooper.await;
import static com.talmezo.example.MainLooper.idle;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.talmezo.example.ExampleGameActivity;
import com.talmezo.example.NativeCalls;
import com.talmezo.example.ShadowTextToast;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowCommonNatives.class, ShadowTextToast.class })
public class CommonTest
{
	// The modules these jobs don't need, as they were before the test.
	private final boolean[] mFlags = { Common.ADMODULE_ENABLED, Common.FACEBOOK_ENABLED, Common.KANIADS_ENABLED,
			Common.KANIADS_ORIGINAL_ENABLED, Common.KANIANALYTICS_ENABLED, Common.BILLINGLISTENER_ENABLED };
	private ActivityController<ExampleGameActivity> mController;
	private ExampleGameActivity mAct;

	@Before
	public void setUp()
	{
		// Six false values, in setFlags' index order.
		setFlags(new boolean[6]);
		NativeCalls.CALLS.clear();
		// With the ad id cleared, the tests expect "#0" from getAdId and in the email body.
		Common.adId = null;
		// Known starting value; setTargetFPSReachesTheRenderer checks that it changes.
		Cocos2dxRenderer.sTargetFPS = 60;
		// Common's helpers start their intents on this activity, which is where started() looks
		// for them.
		mController = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		mAct = mController.get();
		idle();
	}

	@After
	public void tearDown()
	{
		setFlags(mFlags);
	}

	// Index order is fixed and matches mFlags: ad module, Facebook, two ads flags, analytics,
	// billing listener.
	private static void setFlags(boolean[] f)
	{
		Common.ADMODULE_ENABLED = f[0];
		Common.FACEBOOK_ENABLED = f[1];
		Common.KANIADS_ENABLED = f[2];
		Common.KANIADS_ORIGINAL_ENABLED = f[3];
		Common.KANIANALYTICS_ENABLED = f[4];
		Common.BILLINGLISTENER_ENABLED = f[5];
	}

	private Intent started()
	{
		// Runs posted work first, so an intent started from a posted task is recorded before it is
		// read.
		idle();
		return shadowOf(mAct).getNextStartedActivity();
	}

	/** The intent inside the chooser that was started, with the chooser's title. */
	private Intent chosen(String title)
	{
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real intent; its action is checked to be a send.
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent;
	}

	private void assertViews(String url)
	{
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void launchEmailSendsAddressTopicAndVersionInAChooser()
	{
		// The body carries the issue id and the version code inside parentheses, followed by two
		// newlines.
		Common.launchEmail("help@example.com", "Bug");
		Intent mail = chosen("Bug");
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("(#Issue id: #0, version: 57 )\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Null address and topic become empty strings and the chooser title is empty. Without a
		// topic the issue-id part is dropped, and the extra text follows the version directly: "(
		// version: 57, lvl 3 )".
		Common.launchEmailContent(null, null, ", lvl 3");
		mail = chosen("");
		assertArrayEquals(new String[] { "" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("( version: 57, lvl 3 )\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openURLOpensTheBrowser()
	{
		Common.openURL("https://www.example.com/a");
		assertViews("https://www.example.com/a");
	}

	@Test
	public void openURLFbChoosesByTheFacebookApp()
	{
		// Without the Facebook app installed, the web address opens.
		Common.openURL_Fb("https://www.example.com/p", "fb://page/1");
		assertViews("https://www.example.com/p");

		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.applicationInfo = new ApplicationInfo();
		fb.applicationInfo.packageName = fb.packageName;
		// At this version code, the page URI opens, and an empty page URI falls back to the web
		// address.
		fb.versionCode = 3002849;
		shadowOf(mAct.getPackageManager()).installPackage(fb);
		Common.openURL_Fb("https://www.example.com/p", "fb://page/1");
		assertViews("fb://page/1");
		Common.openURL_Fb("https://www.example.com/p", "");
		assertViews("https://www.example.com/p");

		// From this version code on, with a null page URI, the app link wraps the web address in
		// its href parameter.
		fb.versionCode = 3002850;
		shadowOf(mAct.getPackageManager()).installPackage(fb);
		Common.openURL_Fb("https://www.example.com/p", null);
		assertViews("fb://facewebmodal/f?href=https://www.example.com/p");
	}

	@Test
	public void getHtmlPageReachesTheGameWithTheTextOrTheFailure() throws Exception
	{
		// Loopback address with port 0: the system picks a free port, read back through
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<p>one</p>\n<p>two</p>\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			Common.getHtmlPage("http://127.0.0.1:" + server.getAddress().getPort() + "/page", 7);
			// The second request is expected to fail and be reported with its own id.
			Common.getHtmlPage("http://127.0.0.1:9/", 8);
			// Both answers come back off the test's thread; await waits until two calls are in.
			await(() -> NativeCalls.CALLS.size() >= 2);
		}
		finally
		{
			server.stop(0);
		}
		// The page's newlines are removed before the text reaches the game. On failure, the
		// message lists every recorded call.
		assertTrue(NativeCalls.CALLS.toString(), NativeCalls.has("htmlPageReceived(<p>one</p><p>two</p>, 7)"));
		assertTrue(NativeCalls.CALLS.toString(), NativeCalls.has("failedToGetHtmlPage(8)"));
	}

	@Test
	public void shareImageWritesAJpegAndOffersIt()
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×4 PNG as input; the share still goes out as image/jpeg.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

		Common.shareImageWithTopic("My score", "Look", png.toByteArray());
		Intent share = chosen("Share using");
		assertEquals("image/jpeg", share.getType());
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Look", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The stream extra is a file URI; a non-empty file there shows the JPEG was written.
		File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpeg.getPath(), jpeg.length() > 0);

		// With a null topic the text extra is still filled in, and no subject is set.
		Common.shareImage(null, png.toByteArray());
		share = chosen("Share using");
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// The limit is 5 and the dialog opens with "abc"; check turns the character replacement on or
	// off.
	private EditText askForInput(boolean check)
	{
		Common.askForUserInput("Name", "abc", 5, check);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("abc", input.getText().toString());
		return input;
	}

	private static void click(int button)
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void askForUserInputReportsTheTextOrTheCancel()
	{
		// "a#b{cdefg" is cut to five characters, "a#b{c"; with check on, '#' and '{' become 'x',
		// giving "axbxc". With check off only the cut happens, and cancel reports false with empty
		// text.
		askForInput(true).setText("a#b{cdefg");
		click(DialogInterface.BUTTON_POSITIVE);
		askForInput(false).setText("a#b{cdefg");
		click(DialogInterface.BUTTON_POSITIVE);
		askForInput(true);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[inputChanged(true, axbxc), inputChanged(true, a#b{c), inputChanged(false, )]", NativeCalls.CALLS.toString());
	}

	@Test
	public void processInputStringCutsAndReplaces()
	{
		// Static limit of 8. "Ab 9!?@#tail" is cut to "Ab 9!?@#" and its '#' becomes 'x'. Braces
		// become 'x' while '|' and '~' are kept. The alphanumeric variant keeps letters, digits
		// and the space and turns each of "!?@#" into 'x'.
		Common.mMaxLength = 8;
		assertEquals("Ab 9!?@x", mAct.mCommon.processInputString("Ab 9!?@#tail"));
		assertEquals("x|~x", mAct.mCommon.processInputString("{|~}"));
		assertEquals("Ab 9xxxx", mAct.mCommon.processInputStringAcceptOnlyAlphaNumericCharacters("Ab 9!?@#tail"));
		assertEquals("", mAct.mCommon.processInputStringAcceptOnlyAlphaNumericCharacters(""));
	}

	@Test
	public void htmlEncodeAndDecodeUseFormEncoding()
	{
		// Form encoding: a space becomes '+', '&' and '=' are percent-escaped, and 'ä' becomes its
		// two UTF-8 bytes.
		assertEquals("a+b%26c%3D%C3%A4", Common.htmlEncode("a b&c=\u00e4"));
		assertEquals("a b&c=\u00e4", Common.htmlDecode("a+b%26c%3D%C3%A4"));
		assertEquals("1", Common.htmlDecode("100%"));
	}

	@Test
	public void getPropertyAnswersFromTheManifest()
	{
		assertEquals("1.57", Common.getVersion());
		assertEquals("1.57", Common.getProperty("Version"));
		assertEquals("57", Common.getProperty("VERSIONCODE"));
		assertEquals(Build.MODEL, Common.getProperty("model"));
		assertEquals("debug", Common.getProperty("isDebugVersion"));
		// Unknown names and null both give "-1".
		assertEquals("-1", Common.getProperty("colour"));
		assertEquals("-1", Common.getProperty(null));
	}

	@Test
	public void deviceAnswers()
	{
		Settings.Secure.putString(mAct.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", Common.getDeviceId());
		// A missing ANDROID_ID comes back as the text "null", not as null.
		Settings.Secure.putString(mAct.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("null", Common.getDeviceId());
		assertEquals("#0", Common.getAdId());

		shadowOf(mAct.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		assertTrue(Common.hasTouchscreen(mAct));
		shadowOf(mAct.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		assertFalse(Common.hasTouchscreen(mAct));

		assertFalse(Common.isTV());
		// The TV check follows the UI mode manager's current mode type.
		shadowOf((UiModeManager) mAct.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		assertTrue(Common.isTV());

		assertTrue(Common.isNetworkAvailable());
		// No active network means no network.
		shadowOf((ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Common.isNetworkAvailable());
	}

	private boolean screenKeptOn()
	{
		idle();
		// Reads the keep-screen-on bit from the window's flags after posted changes have run.
		return (mAct.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void keepScreenOnLastCallWins()
	{
		// All four calls, including KaniGooglePlayServices', set the same window flag, so
		// whichever runs last decides.
		Common.keepScreenOnAnyThread();
		assertTrue(screenKeptOn());
		Common.stopKeepingScreenAnyThread();
		assertFalse(screenKeptOn());
		KaniGooglePlayServices.keepScreenOn();
		KaniGooglePlayServices.stopKeepingScreenOn();
		assertFalse(screenKeptOn());
		Common.stopKeepingScreenAnyThread();
		Common.keepScreenOnAnyThread();
		assertTrue(screenKeptOn());
	}

	@Test
	public void lowProfileAtStartOnResumeAndAfterTheBarsReappear()
	{
		// Robolectric's API 35 framework has no translucent decor: low profile.
		View decor = mAct.getWindow().getDecorView();
		// Without immersive mode the decor gets only the low-profile flag at start and again on
		// each resume.
		assertFalse(mAct.mCommon.mImmersiveModeOn);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
		decor.setSystemUiVisibility(0);
		mController.pause().resume();
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(0);
		// The flag comes back after 500 ms of main-looper time: still clear at 499 ms, set at 500
		// ms.
		mAct.mCommon.restoreUILowFlagDelayed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());

		// A device with translucent bars gets them back on resume.
		mAct.mCommon.mImmersiveModeOn = true;
		mController.pause().resume();
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				decor.getSystemUiVisibility());
	}

	@Test
	public void setTargetFPSReachesTheRenderer()
	{
		Common.setTargetFPS(30);
		assertEquals(30, Cocos2dxRenderer.sTargetFPS);
	}

	@Test
	public void gameStateIsThePreferencesWithoutTmpKeys() throws Exception
	{
		// Of the four keys, the one starting with "tmp" is left out and "mytmp" is kept, so values
		// holds three entries inside an object with version 1.
		Cocos2dxHelper.getSharedPreferences().edit().clear().putInt("level", 3).putString("name", "Ann")
				.putBoolean("tmpShown", true).putInt("mytmp", 1).commit();
		JSONObject state = Common.getGameStateAsJsonObject();
		assertEquals(1, state.getInt("version"));
		JSONObject values = state.getJSONObject("values");
		assertEquals(3, values.length());
		assertEquals(3, values.getInt("level"));
		assertEquals("Ann", values.getString("name"));
		assertEquals(1, values.getInt("mytmp"));
	}

	@Test
	public void toastsAndDialogsShowTheText()
	{
		Common.makeToast("Saved");
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// The alert is posted to the UI thread, so it appears only after idle; complain shows its
		// dialog without one.
		Common.alertInUIThread("Server down");
		idle();
		assertEquals("Server down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		mAct.mCommon.complain("No network");
		assertEquals("No network", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
