/*
 * Bridges a native game engine and the Android activity that hosts it. The constructor publishes
 * itself and the activity through static fields, reads version data, and creates each optional
 * module only when its static flag is on. The activity's lifecycle and result callbacks are then
 * forwarded to whichever modules exist. Static entry points called from native code store their
 * arguments in static fields and post a what-code to mHandler, and handleMessageFromHandler acts
 * on that code. Page fetches run on worker threads and report back through native callbacks, so
 * most static helpers do nothing useful until a constructor has run.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bda.controller.Controller;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.common.savegame.CloudSaveGame;
import com.talmezo.gamecontroller.KaniGameController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static and shared by every instance; each construction overwrites gCommonInstance,
 * mBaseActivity and mHandler, so static helpers act on the most recently constructed instance.
 */
public class Common implements IMessageHandler
{
	/**
	 * Assigned by the constructor; static helpers use it as the context for dialogs, intents and
	 * system services.
	 */
	public static BaseGameActivity mBaseActivity = null;
	/**
	 * mMailAddress, mMailTopic and mMailContent are written by launchEmail or launchEmailContent
	 * and read only when the posted message is handled, so a second call before that overwrites
	 * the first call's values.
	 */
	public static String mMailAddress = null; 
	public static String mMailTopic = null;
	public static String mMailContent = null;
	/**
	 * mURL is shared by LAUNCH_URL and LAUNCH_URL_FABO; mURL_Fabo is read only by LAUNCH_URL_FABO.
	 */
	public static String mURL = null;
	public static String mURL_Fabo = null;
	/**
	 * getHtmlPage adds to this queue from any thread and handleGetHtml drains it, so the queue is
	 * the only hand-off between those threads.
	 */
	public static volatile ConcurrentLinkedQueue<HtmlRequest> mHtmlRequests = new ConcurrentLinkedQueue<HtmlRequest>();
	/**
	 * Filled by shareImage or shareImageWithTopic and consumed by LAUNCH_SHARE; a null
	 * mSharePicture makes that case do nothing.
	 */
	public static String mShareTopic = null;
	public static String mShareString = null;
	public static byte[] mSharePicture = null;
	/**
	 * Dialog title, prefilled text, length cap and filtering switch for ASK_FOR_INPUT; mMaxLength
	 * also bounds the truncation in both processInputString methods.
	 */
	public static String mInputText = null;
	public static String mInputTextCurrent = null;
	public static String mInputString = null;
	public static int mMaxLength = 0;
	public static boolean mCheckForIllegalCharacters = true;

	/**
	 * The constructor reads these flags once, so changing one after construction neither creates
	 * nor removes a module.
	 */
	public static boolean ADMODULE_ENABLED = true;
	public static boolean ADMODULE_DISABLE_FULLSCREEN_ADS = false;
    public static boolean FACEBOOK_ENABLED = true;
	public static boolean KANIGPS_ENABLED = true;
	public static boolean KANIADS_ENABLED = true;
	public static boolean KANIADS_ORIGINAL_ENABLED = true;
	public static boolean KANIANALYTICS_ENABLED = true;
	public static boolean BILLINGLISTENER_ENABLED = true;
	public static boolean KANITAPJOY_ENABLED = false;
	public static boolean GAMECONTROLLER_ENABLED = false;

	public static KaniGameController mGameController = null;
	
	public static boolean IAP_VERIFICATION_ENABLED = false;
	
	// Shared Common instance
	public static Common gCommonInstance = null;
	
	public static boolean SPEECH_ENABLED = false;
	
	/**
	 * What-codes carried from the static launchers to the switch in handleMessageFromHandler; each
	 * value must stay unique or two requests would share a case.
	 */
	public static final int LAUNCH_MAIL = 1;
	public static final int LAUNCH_URL = 2;
	public static final int LAUNCH_SHARE = 3;
	public static final int GET_HTML = 4;
	public static final int ASK_FOR_INPUT = 6;
	public static final int LAUNCH_URL_FABO = 7;
	public static final int LAUNCH_MAIL_CONTENT = 8;
	
	/**
	 * Created in the constructor; while it is null the static launchers skip posting, so requests
	 * made before construction are dropped.
	 */
	private static WeakHandler mHandler = null;
	
	/**
	 * Filled from VersionHack in the constructor; mVersionCode keeps 42 if that lookup throws
	 * before assigning it.
	 */
	private static String mModel = null;
	private static String mVersion = null;
	private static int mVersionCode = 42;
	private static boolean mIsDebugVersion = false;

	/**
	 * Each module reference stays null when its flag is off or its constructor threw, which is why
	 * every lifecycle forwarder checks for null first.
	 */
	public AdModule mAdModule = null;
	public KaniFacebook mFacebook = null;
	public KaniGooglePlayServices mKaniGps = null;
	public KaniAds2 mKaniAds = null;
	public KaniAdsOriginal mKaniAdsOriginal = null;
	public KaniAnalytics mKaniAnalytics = null;
	public KaniBillingListener mBillingListener = null;
	public SelfDestruct mDestruct = null;
	public KaniTapJoy mKaniTapjoy = null;
	public CloudSaveGame mCloudSave = null;
	/**
	 * A Handler created without arguments binds to the looper of the constructing thread, so the
	 * runnables below run on that thread.
	 */
	private Handler mUIStuffHandler = new Handler();
	/**
	 * Kept as fields so removeCallbacks can cancel a pending opposite request before a new one is
	 * posted.
	 */
	private Runnable mKeepScreenOnRunner = new Runnable() {
	    public void run() {
	        Common.this.keepScreenOnMainThread();
	      }
	};
	private Runnable mStopKeepingScreenOnRunner = new Runnable() {
	    public void run() {
	        Common.this.stopKeepingScreenOnMainThread();
	      }
	};
	/**
	 * True only on API 19 and up when translucent bars are available; onResume uses it to choose
	 * between restoring bars and reapplying the low-profile flag.
	 */
	public boolean mImmersiveModeOn = false;
	/**
	 * Passes a null view, taking the null branch of setUILowFlagIfPossible.
	 */
	private Runnable mRestoreUILowFlag = new Runnable() {
	    public void run() {
	        setUILowFlagIfPossible(null);
	      }
	};
	
    /**
     * A non-static inner class, so creating one needs an enclosing instance; getHtmlPage uses
     * gCommonInstance for that.
     */
    public class HtmlRequest
    {
        public String mHtmlUrl;
        public int mRequestId;
        /**
         * Set just before the fetch thread starts so that the same object is never fetched twice.
         */
        public boolean mHandled;
    }
    /**
     * Written by getIdThread on a background task; until that finishes getAdId reports "#0".
     */
    static String adId = null; 
    private final String TAG = "Talmezo.Common";

	/**
	 * Copies every Cocos2dx shared preference whose key does not start with "tmp" into {"values":
	 * {...}, "version": 1}; for example prefs score=10 and tmpFlag=true give
	 * {"values":{"score":10},"version":1}. An entry that fails is reported to analytics and
	 * skipped, while a failure of the whole build returns null.
	 */
	static public JSONObject getGameStateAsJsonObject() 
    {
    	JSONObject jsonRoot;

    	try 
                {
                	jsonRoot = new JSONObject();
                	JSONObject json = new JSONObject();
                	SharedPreferences sp = Cocos2dxHelper.getSharedPreferences();
                	Map<String, ?> map = sp.getAll();
                    for(Map.Entry<String,?> entry : map.entrySet())
                    {
                    	// key and value exist only to build the analytics label when putting the
                    	// entry fails.
                    	String key = "";
                        String value = "";
                    	try
                    	{
                    		String entrykey = entry.getKey();
                    		// Null keys and keys starting with "tmp" are left out of the snapshot.
                    		if (entrykey != null && entrykey.startsWith("tmp") == false)
                    		{
	                            json.put( entrykey, entry.getValue());
                    		}
                        }
                        catch (Exception excInner)
                        {
                            // The report is built inside its own try blocks so that reading a bad
                            // entry a second time cannot escape the loop and abort the rest of the
                            // snapshot.
                            try                        
                            {
                                key = entry.getKey();
                                if (key == null)
                                {
                                    key = "null";
                                }
                            }
                            catch (Exception exc)
                            {
                            }

                            try                        
                            {
                                Object entryValue = entry.getValue();
                                if (entryValue != null)
                                {   
                                    value = entryValue.toString();
                                }
                                else
                                {
                                    value = "null";
                                }
                            }
                            catch (Exception exc)
                            {
                            }

                            System.out.println("getGameStateAsJsonObject: Error Getting Json");
                            excInner.printStackTrace();

                            KaniAnalytics.sendGoogleAnalyticsEventNew("error", 
                                                                      "error_getting_prefsdata_1", 
                                                                      key + "=" + value, 
                                                                      1);
                                    
                        }
                    }

                    // "version" tags the layout of the snapshot so that a reader can tell the
                    // format apart.
                    jsonRoot.put("values", json);
                    jsonRoot.put("version", 1);
                }
                catch (JSONException ex) 
                {
                    System.out.println("KaniGoogleBillingAdapter: Error Getting Json");
                    ex.printStackTrace();
                        
                    KaniAnalytics.sendGoogleAnalyticsEventNew("error", 
                                                              "error_converting_savedata", 
                                                              ex.getMessage(), 
                                                              1);
                    
					// A null return tells the caller that no snapshot could be made.
					jsonRoot = null;
                } 
                catch (Exception exc2) 
                {
                    System.out.println("KaniGoogleBillingAdapter: Error saving SharedPrefs as Json");
                    exc2.printStackTrace();
                    
                    KaniAnalytics.sendGoogleAnalyticsEventNew("error", 
                                                              "error_converting_savedata_generic", 
                                                              exc2.getMessage(), 
                                                              1);
                    
					jsonRoot = null;
                }
		
		return jsonRoot;
	}
	
    /**
     * The advertising-ID lookup blocks, so it runs in doInBackground; its result reaches adId as a
     * side effect, which is why onPostExecute has nothing to do.
     */
    private void runGetAdId() 
    {
    	try 
    	{
	        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
	        {
	            @Override
	            protected Integer doInBackground(Void... params)
	            {
	                Common.getIdThread();
	                return 1;
	            }
	
	            @Override
	            protected void onPostExecute(Integer result)
	            {
	            }
	        };
	        
	        // Any failure to start the task is swallowed, and adId then stays null.
	        task.execute(new Void[0]);
    	}
    	catch (Exception exc)
    	{
    	}
    }
    
    
	/**
	 * The order matters: the static globals and mHandler are set first so that static entry points
	 * work, then cloud save and version data are set up, then the optional modules, then the
	 * system UI mode, and last the background ad-ID lookup.
	 */
	public Common(BaseGameActivity act, Context cont, RelativeLayout masterLayout, Bundle savedInstanceState)
	{
		System.out.println("COMMON CONSTR");
		gCommonInstance = this;
		mBaseActivity = act;
		
		mHandler = new WeakHandler(this);
        
        // Created regardless of any flag and outside a try, so an exception here propagates out of
        // the constructor.
        mCloudSave = new CloudSaveGame(act);
        
        try 
        {
            // If one VersionHack call throws, the rest of this block is skipped; the catch
            // supplies fallbacks only for mVersion and mModel, so mVersionCode and mIsDebugVersion
            // keep whatever they held.
            mVersion = VersionHack.getVersion(act);
			mVersionCode = VersionHack.getVersionCode(act);
			System.out.println("Versioncode found: " + mVersionCode);
	        mModel = VersionHack.getDeviceModel(); 
	    	mIsDebugVersion = VersionHack.isDebugVersion();
		} 
        catch (Exception exc) 
        {
			exc.printStackTrace();
	        if (mVersion == null)
	        {
	        	mVersion = "1.42";
	        }
	        
	        if (mModel == null)
	        {
	        	mModel = "error";
	        }
		}

		// Each module below is built only when its flag is on, and each in its own try, so one
		// failing module leaves its field null while the others still initialise.
		try
		{
			if (KANITAPJOY_ENABLED)
			{
				mKaniTapjoy = new KaniTapJoy(act);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init KaniTapjoy");
			exc.printStackTrace();        	
		}
		
		try
		{
			if (ADMODULE_ENABLED)
			{
				mAdModule = new AdModule(act, masterLayout);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init AdModule");
			exc.printStackTrace();        	
		}
		
		try
		{
			if (FACEBOOK_ENABLED)
			{
				mFacebook = new KaniFacebook(act, savedInstanceState);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init Facebook");
			exc.printStackTrace();        	
		}

		try
		{
			if (KANIGPS_ENABLED)
			{
				mKaniGps = new KaniGooglePlayServices(act, this);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init GooglePlayServices");
			exc.printStackTrace();        	
		}

		try
		{
			if (KANIADS_ENABLED)
			{
				mKaniAds = new KaniAds2(act);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init KaniAds");
			exc.printStackTrace();        	
		}
		
		try
		{
			if (KANIADS_ORIGINAL_ENABLED)
			{
				mKaniAdsOriginal = new KaniAdsOriginal(act); 
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init KaniAds");
			exc.printStackTrace();        	
		}
		
		try
		{
			if (KANIANALYTICS_ENABLED)
			{
				mKaniAnalytics = new KaniAnalytics(act);
			}
		}
		catch (Exception exc)
		{
			System.out.println("Failed to init Analytics");
			exc.printStackTrace();        	
		}

		try
		{
			if (BILLINGLISTENER_ENABLED)
			{
				mBillingListener = new KaniBillingListener(act); 
			}
		}
		catch (Exception exc)
		{
	    	System.out.println("Failed to init BillingListener");
	    	exc.printStackTrace();    		
		}
		
		try
		{
	    	if (GAMECONTROLLER_ENABLED)
	    	{	
				// mGameController is static, so it outlives this instance and is shared with any
				// later one.
				mGameController = new KaniGameController(mBaseActivity);
	    	}
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to init Moga");
	    	exc.printStackTrace();
	    }
	    
	    setImmersiveModeOnIfPossible(mBaseActivity);
		
		runGetAdId();		
	}
	

	/**
	 * Window flags must be changed on the UI thread, so these two methods are reached only through
	 * the runnables posted to mUIStuffHandler.
	 */
	private void keepScreenOnMainThread()
	{
		mBaseActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void stopKeepingScreenOnMainThread()
	{
		mBaseActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	
	/**
	 * Cancels a pending stop before posting, so the last call wins; keepScreenOnAnyThread followed
	 * at once by stopKeepingScreenAnyThread leaves the screen flag cleared.
	 */
	public static void keepScreenOnAnyThread()
	{
		if (gCommonInstance != null)
		{
			gCommonInstance.mUIStuffHandler.removeCallbacks(gCommonInstance.mStopKeepingScreenOnRunner);
			gCommonInstance.mUIStuffHandler.post(gCommonInstance.mKeepScreenOnRunner);
		}
	}
	
	public static void stopKeepingScreenAnyThread()
	{
		if (gCommonInstance != null)
		{
			gCommonInstance.mUIStuffHandler.removeCallbacks(gCommonInstance.mKeepScreenOnRunner);
			gCommonInstance.mUIStuffHandler.post(gCommonInstance.mStopKeepingScreenOnRunner);
		}
	}
	
	/**
	 * Debounces the restore: each call cancels the pending one and restarts the 500 ms delay, so a
	 * burst of calls restores the flag once, 500 ms after the last call.
	 */
	public void restoreUILowFlagDelayed()
	{
		try
		{
		    mUIStuffHandler.removeCallbacks(mRestoreUILowFlag);
		    mUIStuffHandler.postDelayed(mRestoreUILowFlag, 500);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();	
		}
	}
	
	/**
	 * API 19 and up uses immersive mode when translucent bars are available; API 14 to 18 keeps
	 * the low-profile flag on; below 14 nothing is changed, and in both of the lower cases
	 * mImmersiveModeOn ends false.
	 */
	public void setImmersiveModeOnIfPossible(Activity act)
	{
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
	    	mImmersiveModeOn = MinLevel19.areTranslucentBarsAvailable(act);
	    	
	    	if (mImmersiveModeOn)
			{
				MinLevel19.setImmersiveModeOn(act);
			}
	    }
	    else
	    {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				MinLevel14.keepUIFlagLowProfileOn(act);
			}
	    	
			mImmersiveModeOn = false;
	    }
	}
	
	/**
	 * Below API 14 this does nothing; with a view it works on that view's root, and without one it
	 * hands null to MinLevel14.
	 */
	public static void setUILowFlagIfPossible(View view)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (view != null)
			{
				View v = view.getRootView();
				MinLevel14.setUIFlagLowProfile(v);
			}
			else
			{
				MinLevel14.setUIFlagLowProfile(null);
			}
		}
	}
	
	static public void makeToast(String toastStr)
	{
		KaniGooglePlayServices.makeToast(toastStr);
	}
	

	/**
	 * Logs the message as an error and then shows it as an alert.
	 */
	public void complain(String message) 
	{
	    Log.e(TAG, "**** Error: " + message);
	    alert(message);
	}
	
	/**
	 * Builds and shows the dialog on the calling thread, so callers off the UI thread should use
	 * alertInUIThread instead.
	 */
	public void alert(String message) 
	{
	    AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}
	
	//------------- AlertDialog in UIThread -------------
	public static void alertInUIThread(final String message) 
	{
		try
		{
		    if (mBaseActivity != null)
		    {
			mBaseActivity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() 
			    {
				try
				{
				    AlertDialog.Builder bld = new AlertDialog.Builder(mBaseActivity);
				    bld.setMessage(message);
				    bld.setNeutralButton("OK", null);
				    Log.d("Talmezo.Common", "Showing alert dialog: " + message);
				    bld.create().show();
				}
				catch (Exception exc)
				{
				    Log.e("Talmezo.Common", "Failed to show error dialog in UI Thread!", exc);
				}
			    }
			});
		    }
		}
		catch (Exception exc)
		{
		    Log.e("Talmezo.Common", "Failed to run showErrorDialog!", exc);
		}
	}
	
	/**
	 * Acts on the what-codes posted by the static launchers; each case reads the static fields at
	 * handling time, so it sees the latest values written, not those current when the message was
	 * posted.
	 */
	public void handleMessageFromHandler(Message msg) 
	{
		String url = "";
		switch(msg.what)
		{
		// Passing null content makes the mail body carry the advertising ID and version code.
		case LAUNCH_MAIL:
			launchMailImpl(mMailAddress, mMailTopic, null);
			break;
		case LAUNCH_MAIL_CONTENT:
			launchMailImpl(mMailAddress, mMailTopic, mMailContent);
			break;
		case LAUNCH_URL:
			try
			{
				url = mURL;
				// A null URL is ignored, while any other string is handed to the system to
				// resolve.
				if (url != null)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mBaseActivity.startActivity(browserIntent);
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			break;
		// Chooses the first usable target: a non-empty app URL as given; otherwise, when the
		// installed app's version code is at least 3002850, the normal URL wrapped in a
		// facewebmodal link; otherwise the normal URL in a browser.
		case LAUNCH_URL_FABO:
			{
				// find facebook app version code - fb://facewebmodal/f?href=" + url
				String urlNormal = mURL;
				String urlFabo = mURL_Fabo;
				if (urlFabo != null || urlNormal != null)
				{
					try
					{
					    int versionCode = 0;
					    PackageManager pkgManager = mBaseActivity.getApplicationContext().getPackageManager();
					    // getPackageInfo throws when the package is not installed, which jumps to
					    // the catch below; so even a set app URL falls back to the normal URL when
					    // the app is missing.
					    PackageInfo pkgInfo = pkgManager.getPackageInfo("com.facebook.katana", 0);
						versionCode = pkgInfo.versionCode;
					
						if (urlFabo != null && urlFabo.isEmpty() == false)
						{
							Uri uri = Uri.parse(urlFabo);
	
							mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
						else
						if (versionCode >= 3002850 && urlNormal != null && urlNormal.isEmpty() == false)
						{ // Facebook app is new enough for facewebmodal links
							Uri uri = Uri.parse("fb://facewebmodal/f?href=" + urlNormal);
	
							mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
						else
						{
							// A null urlNormal makes Uri.parse throw here, and the catch below
							// then does nothing because it also needs a non-empty urlNormal.
							mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNormal)));
						}
					}
					catch (Exception exc)
					{
						if (urlNormal != null && urlNormal.isEmpty() == false)
						{
							try
							{
								mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNormal)));
							}
							catch (Exception exc2)
							{
								exc2.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case GET_HTML:
			handleGetHtml();
			break;
			
		case ASK_FOR_INPUT:
			// Runs on the handler's thread because the dialog and EditText need the activity's UI
			// thread.
			AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
			builder.setTitle(mInputText);

			// Set up the input
			final EditText input = new EditText(mBaseActivity);
			input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			input.setText(mInputTextCurrent);
			builder.setView(input);
			
			InputFilter[] filterArray = new InputFilter[1];
			// Caps typed input at mMaxLength; with 12, keyboard entry stops at 12 characters, and
			// processInputString truncates to the same length again.
			filterArray[0] = new InputFilter.LengthFilter(mMaxLength);
			input.setFilters(filterArray);
			
			// Set up the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{ 
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			        // The listener runs on the UI thread, stores the result in the static field
			        // and then passes it to native code.
			        Common.mInputString = input.getText().toString();
			        
			        if (Common.mCheckForIllegalCharacters)
			        {
				        Common.mInputString = Common.this.processInputString(Common.mInputString);
			        }
			        
			        Common.this.inputChanged(true, Common.mInputString);
			    }
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			        dialog.cancel();
			        
			        // Cancel reports rejection with an empty string so that native code can tell
			        // it apart from accepted input.
			        Common.this.inputChanged(false, "");
			    }
			});

			// Not cancelable, so the back key or an outside tap cannot close the dialog without
			// going through one of the two buttons.
			builder.setCancelable(false);
			builder.show();
			break;
		case LAUNCH_SHARE:
	    	if (mSharePicture != null)
	    	{
	    		System.out.println("Sharing...");
	    		 
	    		// Decodes the caller's bytes and re-encodes them as a quality-100 JPEG; if the
	    		// bytes cannot be decoded, icon is null and compress throws inside the try below,
	    		// where it is only logged.
	    		Bitmap icon = BitmapFactory.decodeByteArray(mSharePicture, 0, mSharePicture.length);
	
	    		Intent share = new Intent(Intent.ACTION_SEND);

	    		share.setType("image/jpeg");
	
	    		if (mShareTopic != null)
	    		{
	    			share.putExtra(Intent.EXTRA_SUBJECT, mShareTopic);
	    		}
	    		// A missing share text is replaced by a fixed default before it is attached.
	    		if (mShareString == null)
	    		{
	    			mShareString = "Bomber Friends";
	    		}
	    		share.putExtra(Intent.EXTRA_TEXT, mShareString);
	    		
	    		ContentValues values = new ContentValues();
	    		values.put(MediaStore.Images.Media.TITLE, "title");
	    		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    		
	    		// The file name includes the current time in milliseconds, so each share writes a
	    		// new file in the external storage root instead of overwriting an earlier one.
	    		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), 
	    				"pic_" + String.valueOf(System.currentTimeMillis()) +".jpg"));
	    		
	    		try 
	    		{
	    			OutputStream outstream;
	    			outstream = mBaseActivity.getContentResolver().openOutputStream(uri);
	    			icon.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
	    			outstream.close();
	    		} 
	    		catch (Exception e) 
	    		{
	    			// A failed write is only logged; the chooser below still starts with the file
	    			// URI attached.
	    			System.err.println("Exception at share: " + e.toString());
	    		}
	    				
	    		try
	    		{
	    			share.putExtra(Intent.EXTRA_STREAM, uri);
	    		}
	    		catch (Exception exc)
	    		{
	    			System.err.println("Exception at share2: " + exc.toString()); 
	    		}

	    		mBaseActivity.startActivity(Intent.createChooser(share, "Share using"));
	    	}
			break;
		default:
			break;
		}
	}

	/**
	 * Null address or topic become empty strings. Without content the body is "(#Issue id: <adId>,
	 * version: <code> )"; with content the text is appended right after the code, so code 57 and
	 * ", level 3" give "( version: 57, level 3 )".
	 */
	private void launchMailImpl(String mailAddress, String mailTopic, String contentOrNull)
	{
    	if (mailAddress == null)
    	{                		
    		mailAddress = "";
    	}
    	
    	if (mailTopic == null)
    	{
    		mailTopic = "";
    	}
    	
		final Intent emailIntent = new Intent(
		Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, 
		new String[] { mailAddress });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTopic);
		if (contentOrNull == null)
		{
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "(#Issue id: " + getAdId() + ", version: " + mVersionCode + " )\n\n");
		}
		else
		{
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "( version: " + mVersionCode + contentOrNull + " )\n\n");
		}
		// The topic is also used as the chooser's title.
		mBaseActivity.startActivity(Intent.createChooser(emailIntent, mailTopic));
	}

	/**
	 * Drains the queue on the handler's thread and starts one worker thread per request, so
	 * network I/O never runs on the posting thread; if the queue empties between isEmpty and
	 * remove, the exception is caught and the loop ends.
	 */
	private void handleGetHtml()
	{
		while (mHtmlRequests.isEmpty() == false)
		{
			try
			{
				final HtmlRequest request = mHtmlRequests.remove();
				if (request != null && request.mHandled == false)
				{
					request.mHandled = true;
					
					Runnable r = new Runnable()
		            {
		                public void run()
		                {
			            	try
			        		{
			        			//URL Address
			        			String myUrl = request.mHtmlUrl;
			        			System.out.println("myUrl: " + myUrl);
			        		
			        			//Get Response
			        			StringBuilder response = new StringBuilder();
			        			BufferedReader in = null;
			        			try
			        			{
				        			try
				        			{
					        			URL url = new URL(myUrl);
					        			URLConnection conn = url.openConnection();
					        			// Each blocking read may wait up to 10000 ms before it
					        			// throws, which leads to failedToGetHtmlPage.
					        			conn.setReadTimeout(10000);
					        			conn.setDoInput(true);
						                InputStream inStream = conn.getInputStream();
						                         
						                in = new BufferedReader(new InputStreamReader(inStream));
						                String result = "";
						                // readLine drops line terminators, so a body "a\nb" is
						                // delivered as "ab".
						                while((result = in.readLine()) != null)
						                {
						                  response.append(result);
						                }
				        			}
				        			finally
				        			{
					                    if (in != null)
					                    {
					                    	in.close();
					                    }
				        			}
				        			
				        			// Only the first 50 characters go to the log, followed by
				        			// "..." when the body is longer.
				        			System.out.println("##### HTML response ready: " + (response.length() > 50 ? (response.substring(0, 50) + "...") : response));
				        			
				        			// Runs on the worker thread, not on the UI thread; if this
				        			// native call throws, the catch below also reports failure for
				        			// the same request ID.
				        			htmlPageReceived(response.toString(), request.mRequestId);
			        			}
			        			catch(Exception e)
			        			{
				                    System.out.println("HTML exception e: " + e.toString());
				                    
				        			failedToGetHtmlPage(request.mRequestId);
			        			}
  			        		}
			        		catch(Exception e)
			        		{
			                    // A failure outside the fetch reports the same request ID, so
			                    // native code hears about every request that throws.
			                    System.out.println("THREAD exception e : " + e.toString());
			                    
			        			failedToGetHtmlPage(request.mRequestId);
			        		}
		                }
		            }; 
					
		    		Thread t = new Thread(r);
		    		t.start();
				}
			}
			catch (Exception exc)
			{
				System.out.println("Error in getting request: " + exc);
			}
		}
	}
	
	
	/**
	 * Linear scan that returns true at the first match; an empty whitelist always gives false.
	 */
	private boolean foundFromAvailableMarks(String available, char x)
	{
		boolean foundAvailable = false;
		for(int ii=0; ii<available.length(); ii++)
		{
			if (available.charAt(ii) == x)
			{
				foundAvailable=true;
				break;
			}
		}
		return foundAvailable;
	}
	
	/**
	 * Truncates the text to mMaxLength and then replaces every character missing from
	 * availableMarks with 'x', keeping the length; with mMaxLength 5, "Ab#cdef" becomes "Ab#cd"
	 * and then "Abxcd". teksti must not be null.
	 */
	public String processInputString(String teksti)
	{
		String availableMarks = " !\"%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\^_`abcdefghijklmnopqrstuvwxyz|~\u007f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		if (teksti.length() > mMaxLength)
		{	
			teksti = teksti.substring(0, mMaxLength);
		}
		
    	for(int ii=0; ii<teksti.length(); ii++)
    	{
    		char x = teksti.charAt(ii);
    		boolean foundAvailable = foundFromAvailableMarks(availableMarks, x); 
    		if (!foundAvailable)
    		{
    			// Rebuilds the string for each replacement; later indexes are unaffected because a
    			// replacement never changes the length.
    			char[] myNameChars = teksti.toCharArray();
    			myNameChars[ii] = 'x';
    			teksti = String.valueOf(myNameChars);
    		}
    		
    	}    	

    	return teksti;
	}
	/**
	 * Same truncate-then-replace steps, but only space, ASCII letters and digits survive; with
	 * mMaxLength 10, "Joe_99!" becomes "Joex99x".
	 */
	public String processInputStringAcceptOnlyAlphaNumericCharacters(String teksti)
	{
		String availableMarks = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
		if (teksti.length() > mMaxLength)
		{	
			teksti = teksti.substring(0, mMaxLength);
		}

    	for(int ii=0; ii<teksti.length(); ii++)
    	{
    		char x = teksti.charAt(ii);
    		boolean foundAvailable = foundFromAvailableMarks(availableMarks, x); 
    		if (!foundAvailable)
    		{
    			char[] myNameChars = teksti.toCharArray();
    			myNameChars[ii] = 'x';
    			teksti = String.valueOf(myNameChars);
    		}
    	}    	

    	return teksti;
	}
	
	/**
	 * Implemented in the native library, which must be loaded before any of these run, or the JVM
	 * throws UnsatisfiedLinkError.
	 */
	public native void htmlPageReceived(String html, int requestId);
	public native void failedToGetHtmlPage(int requestId); 
	public native void inputChanged(boolean accepted, String text);
	public native String getString(String id);
	
	/**
	 * Each module pauses in its own try, so one failure does not stop the others from pausing.
	 */
	public void onPause(Activity act)
	{
		try
	    {
	        if (mAdModule != null)
	        {
	        	mAdModule.onPause(act);
	        }
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to pause AdModule");
	    	exc.printStackTrace();    		
	    }
		 
	    try
	    {
	        if (mKaniTapjoy != null) 
	        {
	        	mKaniTapjoy.onPauseTapJoy();
	        }    
		} 
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to pause Tapjoy");
	    	exc.printStackTrace();    		
	    }
	    
	    try
	    {
	        if (mGameController != null)
	        {
	        	// Guarded by the instance field but called as a static method of
	        	// KaniGameController.
	        	KaniGameController.onPause();
	        }
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to pause moga controller");
	    	exc.printStackTrace();  	
	    }
	    
	    try
	    {
	    	if (mFacebook != null)
	    	{
		    	if (mFacebook.getLifecycleHelper() != null)
		    	{
					mFacebook.getLifecycleHelper().onPause();
		    	}
	    	}
	    }
        catch (Exception exc)
        {
        	System.out.println("Failed in facebook event");
        	exc.printStackTrace();        	
        }
	}

	public void onResume(Activity act)
	{
		// The system UI is restored before the modules resume, using whichever mode the
		// constructor chose.
		if (mImmersiveModeOn)
		{
			MinLevel19.restoreTransparentBars();
		}
		else
		{
			setUILowFlagIfPossible(act.getWindow().getDecorView());
		}
		
	    try
	    {
	    	if (mAdModule != null)
	    	{
	    		mAdModule.onResume(act);
	    	}
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to resume admodule");
	    	exc.printStackTrace();    		
	    }
	    
	    try
	    {
	    	if (mKaniTapjoy != null)
	    	{
	    		mKaniTapjoy.onResumeTapJoy();
	    	}
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to resume tapjoy");
	    	exc.printStackTrace();    		
	    }

	    try
	    {
	    	if (mBillingListener != null)
	    	{
	    		mBillingListener.onResume();
	    	}
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to resume billing");
	    	exc.printStackTrace();    		
	    }

	    try
	    {
	    	if (mKaniGps != null)
	    	{
	    		// Refreshes the services availability check on resume, but only when the services
	    		// module was created.
	    		KaniGooglePlayServices.updateIsGooglePlayServicesAvailableIfNeeded(mBaseActivity, false);
	    	}
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to resume googleplay");
	    	exc.printStackTrace();    		
	    }
	    
	    
	    try
	    {
	        if (mGameController != null)
	        { 
	        	mGameController.onResume();
	        }     
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to pause moga controller");
	    	exc.printStackTrace();    		
	    }

	    try
	    {
	    	if (mFacebook != null)
	    	{
		    	if (mFacebook.getLifecycleHelper() != null)
		    	{
					mFacebook.getLifecycleHelper().onResume();
		    	}
	    	}
	    }
        catch (Exception exc)
        {
        	System.out.println("Failed in facebook event");
        	exc.printStackTrace();        	
        }
	}
	
	/**
	 * Unlike onPause and onResume, onStart and onStop have no try blocks, so an exception from a
	 * module propagates to the activity.
	 */
	public void onStart(Activity act)
	{
		if (mAdModule != null)
		{
			mAdModule.onStart(act);
		}
		if (mKaniTapjoy != null)
		{
			mKaniTapjoy.onStart(act);
		}
		if (mBillingListener != null)
		{
			mBillingListener.onStart();
		}
		if (mKaniAnalytics != null)
		{
			mKaniAnalytics.onStart();
		}
	}
	
	public void onStop(Activity act)
	{
		if (mAdModule != null)
		{
			mAdModule.onStop(act);
		}
		if (mKaniTapjoy != null)
		{
			mKaniTapjoy.onStop(act);
		}
		if (mKaniAnalytics != null)
		{
			mKaniAnalytics.onStop();
		}
	}
	
	public void onDestroy(Activity act)
	{
	    if (mAdModule != null)
	    {
	        mAdModule.onDestroy(act);
	    }
	    
	    if (mBillingListener != null)
	    {
	        mBillingListener.onDestroy();
	    }
	    
		// Disconnects from the games API here only when GameHelper is set not to disconnect on
		// stop by itself and a helper exists.
		if (mBaseActivity != null && GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY == false)
		{
			GameHelper gh = mBaseActivity.getGameHelperOrNullIfDoesntExist();
			if (gh != null)
			{
				// Disconnect the GPS if the system doesn't do it automatically.
				gh.disconnectFromGoogleApi();
			}
		}
		
		try
	    {
	        if (mGameController != null)
	        {
	        	mGameController.onDestroy();
	        } 
	    }
	    catch (Exception exc)
	    {
	    	System.out.println("Failed to pause moga controller");
	    	exc.printStackTrace();  	
	    }

	    try
	    {
	    	if (mFacebook != null)
	    	{
		    	if (mFacebook.getLifecycleHelper() != null)
		    	{
					mFacebook.getLifecycleHelper().onDestroy();
		    	}
	    	}
	    }
        catch (Exception exc)
        {
        	System.out.println("Failed in facebook event");
        	exc.printStackTrace();        	
        }
	}
	
	public void onBackPressed(Activity act)
	{
	    if (mAdModule != null)
	    {
	        mAdModule.onBackPressed(act);
	    }
	}
	
	/**
	 * The multiplayer handler is asked first and billing only if that did not handle the result;
	 * the lifecycle helper always receives it. The return value reflects only the first two.
	 */
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		boolean handled = false;
		if (mKaniGps != null && KaniGooglePlayServices.mMultiplayerHandler != null)
		{
	    	handled = KaniGooglePlayServices.mMultiplayerHandler.onActivityResult(requestCode, responseCode, intent);
		}
			    
	    if (mBillingListener != null && !handled) 
	    {
        	handled = mBillingListener.onActivityResult(requestCode, responseCode, intent);
	    }
	    
	    try
	    {
		    System.out.println("onActivityResult !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	if (mFacebook != null)
	    	{
		    	if (mFacebook.getLifecycleHelper() != null)
		    	{
					mFacebook.getLifecycleHelper().onActivityResult(requestCode, responseCode, intent);
		    	}
	    	}
	    }
        catch (Exception exc)
        {
        	System.out.println("Failed in facebook event");
        	exc.printStackTrace();        	
        }
	    
        return handled;
	}
	
	public void onSignInFailed() 
	{
		if (mKaniGps != null)
		{
			mKaniGps.onSignInFailed();
		}
	}
	
	/**
	 * Cloud save is told about sign-in after the services module, so it runs once that module has
	 * its sign-in state.
	 */
	public void onSignInSucceeded() 
	{
		if (mKaniGps != null)
		{
			mKaniGps.onSignInSucceeded();
		}
		
		if (mCloudSave != null)
		{
		    mCloudSave.onSignInSucceeded();
		}
	}

    /**
     * Each gps* method checks for the activity and catches any exception, logging it, so a missing
     * or disconnected API client never reaches the caller.
     */
    public void gpsBeginSignIn()
    {
        try
        {
            if (mBaseActivity != null)
            {
                mBaseActivity.getGameHelper().beginUserInitiatedSignIn();
            }
        }
        catch (Exception e)
        {
            System.out.println("beginSignedIn exp: " + e.toString());
        }
    }
    
    public  void gpsSignOut()
    {
        try
        {
            if (mBaseActivity != null)
            {
                mBaseActivity.getGameHelper().signOut();
            }
            
            if (mCloudSave != null)
            {
                mCloudSave.onSignOut();
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsSignOut exp: " + e.toString());
        }
    }
    
    public  void gpsForceLogOut()
    {
        try
        {
            if (mBaseActivity != null)
            {
                mBaseActivity.getGameHelper().forceLogOut();
            }
            
            if (mCloudSave != null)
            {
                mCloudSave.onSignOut();
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsSignOut exp: " + e.toString());
        }
    }
    
    public  void gpsUpdateScore(String boardid, int score)
    {
        try
        {
            if (mBaseActivity != null)
            {
            	Games.Leaderboards.submitScore(mBaseActivity.getGameHelper().getApiClient(), boardid, score);
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsUpdateScore exp: " + e.toString());
        }
    }
    
    public  void gpsShowLeaderboards(String boardid)
    {
        try
        {
            if (mBaseActivity != null)
            {
                // Request code 5001 here and 5002 for achievements come back through
                // onActivityResult once the shown screen closes.
                mBaseActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mBaseActivity.getGameHelper().getApiClient(), boardid), 5001);
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsShowLeaderboards exp: " + e.toString());
        }
    }
    
    /**
     * Returns false when there is no activity or the check throws, as well as when the client is
     * simply not connected.
     */
    public boolean gpsIsConnected()
    {
    	boolean connected = false;
        try
        {
            if (mBaseActivity != null)
            {
            	connected = mBaseActivity.getGameHelper().getApiClient().isConnected();
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsIsConnected exp: " + e.toString());
        }
        
        return connected;
    }
     

    public boolean gpsIsConnecting()
    {
    	boolean connected = false;
        try
        {
            if (mBaseActivity != null)
            {
            	connected = mBaseActivity.getGameHelper().getApiClient().isConnecting();
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsIsConnected exp: " + e.toString());
        }
        
        return connected;
    }
    
    public void gpsShowAchievements()
    {
        try
        {
            if (mBaseActivity != null)
            {
            	mBaseActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mBaseActivity.getGameHelper().getApiClient()), 5002);
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsShowAchievements exp: " + e.toString());
        }
    }
    
    public void gpsUnlockAchievement(String id)
    {
        try
        {
            if (mBaseActivity != null)
            {
            	Games.Achievements.unlock(mBaseActivity.getGameHelper().getApiClient(), id);
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsUnlockAchievement exp: " + e.toString());
        }
    }
    
    public void gpsIncrementAchievement(String id, int amount)
    {
        try
        {
            if (mBaseActivity != null)
            {
            	Games.Achievements.increment(mBaseActivity.getGameHelper().getApiClient(), id, amount);
            }
        }
        catch (Exception e)
        {
            System.out.println("gpsIncrementAchievement exp: " + e.toString());
        }
    }
    
	/**
	 * Stores the arguments in the shared fields and posts LAUNCH_MAIL; nothing is posted while
	 * mHandler is null.
	 */
	static public void launchEmail(String email, String topic)
	{
		mMailAddress = email; 
		mMailTopic = topic;
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_MAIL);
		}
	}
	static public void launchEmailContent(String email, String topic, String content)
	{
		mMailAddress = email; 
		mMailTopic = topic;
		mMailContent = content;
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_MAIL_CONTENT);
		}
	}
    
	/**
	 * The URL is kept in mURL until the message is handled, so a later call before then replaces
	 * it.
	 */
	static public void openURL(String url)
	{
		mURL = url;
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_URL);
		}
	}
	static public void openURL_Fb(String url, String faboUrl)
	{
		mURL = url;
		mURL_Fabo = faboUrl;
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(LAUNCH_URL_FABO);
		}
	}

    
	/**
	 * Dereferences gCommonInstance without a check, so it throws NullPointerException before any
	 * instance exists. Each call posts GET_HTML; the first handled message drains every queued
	 * request, and later ones find the queue empty.
	 */
	static public void getHtmlPage(String url, int requestId)
	{
		HtmlRequest request = gCommonInstance.new HtmlRequest();
		
		request.mHtmlUrl = url;
		request.mRequestId = requestId;
		request.mHandled = false;
		mHtmlRequests.add(request);

		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(GET_HTML);
		}
	}
	
	// ---------------------- URL ENCODER DECODER COCOS2DX ----------------------
	
	public static String htmlEncode(String string)
	{
		// Returns "1" when encoding fails, for example on null input; "a b&c" encodes to
		// "a+b%26c".
		String ret = "1";
		try
		{
			ret = URLEncoder.encode(string, "UTF-8");
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		
		return ret;
	}

	public static String htmlDecode(String string)
	{
		// Decoding reverses encoding: "a+b%26c" gives "a b&c". A malformed escape such as "%zz"
		// throws and the method returns "1".
		String ret = "1";
		try
		{
			ret = URLDecoder.decode(string, "UTF-8");
		}
		catch (Exception exc)
		{
			System.out.println("Exception e: " + exc.toString());
			exc.printStackTrace();
		}
		
		return ret;
	}

	// ---------------------- URL ENCODER DECODER COCOS2DX ----------------------

	
	public static void setProperty(String propname, String value)
	{
	}
	
	public static String getVersion()
	{
		return mVersion;
	}

    
	/**
	 * Keys are matched ignoring case; a null or unknown key returns "-1", and "isdebugversion"
	 * returns "debug" or an empty string.
	 */
	public static String getProperty(String propname)
	{
		if (propname != null)
		{
			if (propname.equalsIgnoreCase("version"))
			{
				return mVersion;
			}
			if (propname.equalsIgnoreCase("versioncode"))
			{
				return String.valueOf(mVersionCode);
			}
			if (propname.equalsIgnoreCase("model"))
			{
				return mModel;
			}
			if (propname.equalsIgnoreCase("isdebugversion"))
			{
				return (mIsDebugVersion ? "debug" : "");
			}
		}
		return "-1";
	}
    
    
    /**
     * picture must not be null, because its length is logged first. The fields are set and the
     * message posted only while mHandler exists, after a 150 ms sleep on the calling thread.
     */
    public static void shareImageWithTopic(String text, String topic, byte[] picture)
    {
		if (mHandler != null)
		{	
    		System.out.println("Sharing text " + text + " with " + String.valueOf(picture.length) + " bytes of picture data!");
			mShareString = text;
			mSharePicture = picture;
			mShareTopic = topic;
			try
			{
				Thread.sleep(150);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(LAUNCH_SHARE);
		}
    }
    
    public static void shareImage(String text, byte[] picture)
    {
		if (mHandler != null)
		{	
    		System.out.println("Sharing text " + text + " with " + String.valueOf(picture.length) + " bytes of picture data!");
			mShareString = text;
			mSharePicture = picture;
			// Clearing the topic keeps an earlier shareImageWithTopic subject from being attached.
			mShareTopic = null;
			try
			{
				Thread.sleep(150);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(LAUNCH_SHARE);
		}
    }
    
    /**
     * Stores the dialog settings; the checkForIllegalCharacters flag decides whether the OK button
     * filters the text through processInputString.
     */
    public static void askForUserInput(String text, String currText, int maxLength, boolean checkForIllegalCharacters)
    {
		if (mHandler != null)
		{	
			System.out.println("askForUserInput!");
			mInputText = text;
			mInputTextCurrent = currText;
			mMaxLength = maxLength;
			mCheckForIllegalCharacters = checkForIllegalCharacters;
			try
			{
				Thread.sleep(150);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(ASK_FOR_INPUT);
		}
    }
    
    /**
     * Returns false without an activity or without an active network; otherwise it returns the
     * active network's isConnected state.
     */
    public static boolean isNetworkAvailable() 
    {
    	boolean connected = false;
    	if (mBaseActivity != null)
    	{
			ConnectivityManager connectivityManager = (ConnectivityManager)mBaseActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null)
			{
				connected = activeNetworkInfo.isConnected();
			}
		}
		
		return connected;
    }

    public static void setTargetFPS(int fps)
    {
    	Cocos2dxRenderer.setTargetFPS(fps);
    }
    
    /**
     * Blocking call that must stay off the UI thread; on any failure adId keeps its previous
     * value.
     */
    static public void getIdThread()
    { 
    	try
    	{
            adId = AdvertisingIdClient.getAdvertisingIdInfo(mBaseActivity).getId();
    	}
    	catch (Exception exc)
    	{
    		exc.printStackTrace();
    	}
    }
   
    /**
     * "#0" stands in until the background lookup has stored an ID.
     */
    static public String getAdId()
    {
    	if (adId == null)
    	{
    		return "#0";
    	}
    	else
    	{
        	return adId;
        	
    	}
    }
    
    /**
     * Needs mBaseActivity to be set; a null ANDROID_ID is returned as the string "null".
     */
    static public String getDeviceId()
    {
    	System.out.println("Requesting device id...");
    	String id = Settings.Secure.getString(mBaseActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
    	
    	System.out.println("Device ID found: " + id);
    	
    	if (id == null)
    	{
    		id = "null";
    	}
    	
        return id; 
    }
    
    /**
     * False below API 14 or when the check throws.
     */
    static public boolean isTV()
    {
        boolean ret = false;
    	try
        {
          	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {	
                ret = MinLevel14.isTV(mBaseActivity);
            }
    	}
    	catch (Exception exc) 
    	{
    		exc.printStackTrace();
    	}
    	return ret;
    }
    
    /**
     * Below API 14 the device is assumed to have a touchscreen.
     */
    static public boolean hasTouchscreen(Activity mainAct)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {	
        	return MinLevel14.hasTouchscreen(mainAct);
        }

    	return true;
    }
    
	/**
	 * Returns the static controller held by KaniGameController only after an instance exists and
	 * that controller has been set; otherwise null.
	 */
	static public Controller getMogaControllerInstance()
	{
		if (gCommonInstance != null && KaniGameController.mMogaController != null)
		{
			return KaniGameController.mMogaController;
		}
		
		return null;
	}
	
}
