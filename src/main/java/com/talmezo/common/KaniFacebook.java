/*
 * Handles Facebook login, publish-permission requests and photo posting through the Facebook
 * Android SDK session API, and reports share results to native code. Static entry points store any
 * picture to share, then post sign-in or sign-out codes to a WeakHandler built around the last
 * constructed instance, which dispatches them to handleMessageFromHandler. Signing in replaces any
 * existing session. The SDK then reports state changes to callback, and onSessionStateChange asks
 * once for publish_actions, closes the session if it is still missing, or posts the pending
 * picture once it is present. The outcome reaches native code as FB_SHARE_IMG with 1 for success
 * or 0 otherwise.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

public class KaniFacebook implements IMessageHandler, DialogInterface.OnDismissListener
{
    public static final int FACEBOOK_AUTH_RESULT_CODE = 9999;

    /**
     * Message codes handled in handleMessageFromHandler; FB_SHARE_IMG is not posted but used as
     * the action code sent to native code.
     */
    private final static int TOAST = 100;
    private final static int FB_SIGNIN = 0;
    private final static int FB_SIGNOUT = 1;
    private final static int FB_SHARE_IMG = 9;

    /**
     * Created lazily by authorizeUser, so getLifecycleHelper returns null until the first sign-in
     * after construction.
     */
    private static UiLifecycleHelper mFaboHelper = null;;
    
    /**
     * Login asks only for read permissions; publish_actions is requested in a separate step once
     * the session is open.
     */
    final List<String> PERMISSIONS_READ = Arrays.asList("public_profile", "user_friends");
    final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions");    

    /**
     * Set when publish_actions has been requested, so the next opened state still lacking it is
     * taken as refusal rather than asked again; cleared on sign-in, sign-out, refusal and close.
     */
    private static boolean mCurrentlyAskingForPermissions = false;

    /**
     * Passed when the session is opened and to the lifecycle helper; every state change it
     * receives goes to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
      @Override
      public void call(Session session, SessionState state, Exception exception) {

    	  System.out.println("SessionCallback: " + session.toString());
    	  System.out.println("SessionCallback: " + state.toString());
    	  
    	  if (exception != null) {
    		  System.out.println("SessionCallback: " + exception.toString());
    	  }
    	  
    	  if (SessionState.OPENED != null) {
    	  }
    	  
          onSessionStateChange(session, state, exception);
      }
    };
    
    /**
     * Used only by checkAndRequestPublishPermissions; it logs the outcome and does not post any
     * picture.
     */
    private Session.StatusCallback permissionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

      	  System.out.println("permissionCallback: " + session.toString());
      	  System.out.println("permissionCallback: " + state.toString());
      	  
    	  if (exception != null) {
    		  System.out.println("permissionCallback: " + exception.toString());
    	  }      	  
          
        }
      };
        
   
    private Activity mMainActivity = null;
    private Bundle mSavedInstanceState = null;
    /**
     * Kept statically until a session opens with publish_actions; the picture is posted then and
     * is no longer kept.
     */
    private static byte[] mPictureByteArray = null;
    private static String mPictureMessage = null;
    
    private static String mToastMsg = null;

    private static WeakHandler mHandler = null;
    
    /**
     * Refers to the most recently constructed instance.
     */
    public static KaniFacebook mThis = null;

    public KaniFacebook(Activity act, Bundle bundle)
    {
    	mMainActivity = act;
    	mSavedInstanceState = bundle;
    	
    	mThis = this;
    	
    	System.out.println("BOMBER FACEBOOK LOGGING ADDED");
    	
    	Settings.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
    	Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);
    	
    	try {
    		mFaboHelper = null;
    		
        	
    	} catch(Exception e){
    		System.out.println("Exception: " + e.toString());
    	}
    	
    	// Replaces any handler from an earlier instance, so static calls reach this one.
    	mHandler = new WeakHandler(this);
    }

	@Override
	public void onDismiss(DialogInterface arg0)
	{
	}

	public UiLifecycleHelper getLifecycleHelper()
	{
		return mFaboHelper;
	}

	public Session getFacebookSession() {
		return Session.getActiveSession();
	}
	
	/**
	 * Returns true only for an open active session already holding publish_actions. When the
	 * session is open but lacks it, this starts the permission request and still returns false, so
	 * the caller has to check again after the user answers.
	 */
	public boolean checkAndRequestPublishPermissions() {
		
		boolean hasPermissions = true;
		
    	System.out.println("checkAndRequestPublishPermissions!");
    	
      	if (Session.getActiveSession() == null) {
    		System.out.println("No active session!!!");
    		
    		hasPermissions = false;
    		
    	} else if (!Session.getActiveSession().isOpened()) {
    		System.out.println("Session not open!!!");

    		hasPermissions = false;
    		
    	} else if (!Session.getActiveSession().getPermissions().contains("publish_actions")) {

    		System.out.println("NO PUBLISH PERMISSION !!!! : " + Session.getActiveSession().getPermissions().toString());
    		
            Session.NewPermissionsRequest pr = new Session.NewPermissionsRequest(mMainActivity, PERMISSIONS_PUBLISH);
            pr.setCallback(permissionCallback);
            Session.getActiveSession().requestNewPublishPermissions(pr);
    		
    		hasPermissions = false;
    		
    	} else {
    		
	        System.out.println("Publish permissions OK!");
    		
    	}
    
    
    	return hasPermissions;
    	
	}
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	
    	System.out.println("Session state changed!");
    	
        if (state.isOpened()) {
        	System.out.println("Facebook session opened");

        	// First opened state without publish_actions: the flag is set so that a repeat of this
        	// state is read as refusal.
        	if (session.isOpened() && !session.getPermissions().contains("publish_actions") && !mCurrentlyAskingForPermissions) { 
        		mCurrentlyAskingForPermissions = true;
        		System.out.println("First attempt, missing permissions, asking...");

                try {
	            	session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mMainActivity, PERMISSIONS_PUBLISH));
	            	
                } catch (Exception e) {
            		System.out.println("Exception at requesting publish: " + e.toString());
                }
                
            } else if (session.isOpened() && !session.getPermissions().contains("publish_actions") && mCurrentlyAskingForPermissions) {
            	// Already asked and still lacking publish_actions: the session is closed and its
            	// token cleared, which leads into the closed branch below.
            	System.out.println("User did not grant permissions, logging out...");

            	try {
            		session.closeAndClearTokenInformation();
            		mCurrentlyAskingForPermissions = false;            		
            	} catch(Exception e){
            		System.out.println("Exception at logging out: " + e.toString());
            	}
            	
    		} else {
    			
            	System.out.println("Logged in and got permissions!!!");
            	
            	// A picture is pending only if authorizeToSharePicture stored one; it is cleared
            	// after posting so later state changes do not post it again.
            	if (mPictureByteArray != null) {
            		postToBomberFriendsWall();
            		mPictureByteArray = null;
            	}
    		}
        }
        
        else if (state.isClosed()) {
        	
                // Any close reports a failed share to native code, also when no picture was
                // pending.
                mCurrentlyAskingForPermissions = false;

        		System.out.println("Facebook session closed!");
                
                actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 0);
        } else {
        	
                System.out.println("State: " + state.toString());
        }
    }
    
    /**
     * Builds a Graph API photo upload for the pending picture and sends it asynchronously. The
     * caller must ensure mPictureByteArray is non-null. The bytes are decoded and re-encoded as
     * JPEG at quality 100 before upload, and the completion callback reports 1 to native code when
     * the response has no error, else 0.
     */
    private void postToBomberFriendsWall() {
    	
    	
    	System.out.println("------- postToBomberFriendsWall -------");
    	
    	Bundle postParams = new Bundle();
    	
    	// A null or empty message leaves the caption out.
    	if (mPictureMessage != null && mPictureMessage.length() > 0) {
    		postParams.putString("message", mPictureMessage);
    	}
    	
    	postParams.putBoolean("published", true);
    	
    	
    	
        ByteArrayOutputStream stream = new ByteArrayOutputStream();    	
        Bitmap bitmap = BitmapFactory.decodeByteArray(mPictureByteArray, 0, mPictureByteArray.length);
        
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
         
        byte[] byteArray = stream.toByteArray();    	
    	
    	postParams.putByteArray("source", byteArray);
    	
    	System.out.println("postToBomberFriendsWall Byte array length: " + byteArray.length);    	
    	
    	// The token comes from the active session, which the caller has just seen open.
    	postParams.putString("access_token", Session.getActiveSession().getAccessToken());
    	
    	String myPageId = "YOUR_FACEBOOK_PAGE_ID";

    	// Graph path of the form /<page id>/photos.
    	String graphApiTarget = "/" + myPageId + "/photos";
    	
    	Request request = new Request(Session.getActiveSession(), graphApiTarget, postParams, HttpMethod.POST, new Request.Callback() {
    		
    		@Override
    		public void onCompleted(Response response) {
    	
    			System.out.println("postToBomberFriendsWall - onCompleted: " + response.toString());
    			
    			boolean success = false;
    			
    			boolean hasError = response.getError() == null ? false : true; 
    			if (!hasError) success = true;
    			    			 
    			if (success) {
    				actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 1);
    			} else {
    				actionCompleteWithUserdataNATIVE(FB_SHARE_IMG, 0);
    			}
    		}
    	});
          
    	System.out.println("postToBomberFriendsWall - request created!: ");
    	request.executeAsync();
    }
    
    
    @Override
    public void handleMessageFromHandler(Message msg)
    {
        // Sign-in and sign-out exceptions are caught and logged here so a failure does not escape
        // the handler.
        switch (msg.what)
        {
            case TOAST:
            {
                Toast toast = Toast.makeText(mMainActivity.getApplicationContext(), mToastMsg, Toast.LENGTH_SHORT);
                toast.show();
                break;
            }
            case FB_SIGNIN:
                try {
                	authorizeUser();
                } catch(Exception e){
            		System.out.println("Facebook exception: " + e.toString());
            	}
                break;
            case FB_SIGNOUT:
                try {
                	logoutUser();
                } catch(Exception e){
            		System.out.println("Facebook exception: " + e.toString());
            	}
            	break;
            default:
                System.out.println("WTF?");

        }
    }
    
    public void authorizeUser() {
    	
		// Created on the first sign-in after construction, replaying the bundle passed to the
		// constructor.
		if (mFaboHelper == null) {
			mFaboHelper = new UiLifecycleHelper(mMainActivity, callback);
			mFaboHelper.onCreate(mSavedInstanceState);
		}		
		
    	System.out.println("KaniFacebook - authorize");
    	mCurrentlyAskingForPermissions = false;
        
        // Closing and clearing the cached token first makes the following open start a fresh login
        // rather than reuse the old token. The old session's close is no share result, so it is
        // first taken off the callback.
        if (Session.getActiveSession() != null) {
        	Session.getActiveSession().removeCallback(callback);
        }
        logoutImpl();
        
        // The true flag lets the SDK show its login UI; callback is passed and also added to the
        // returned session so state changes reach onSessionStateChange.
        Session.openActiveSession(mMainActivity, true, PERMISSIONS_READ, callback).addCallback(callback);        
    }

    public void logoutUser() {
    	// Unlike authorizeUser, this leaves callback attached, so the close reaches
    	// onSessionStateChange and reports a failed share.
    	mCurrentlyAskingForPermissions = false;
    	logoutImpl();
    }
    
    private void logoutImpl() {
    	
    	System.out.println("Logout!");
    	
    	if (Session.getActiveSession() != null) {
    		Session.getActiveSession().closeAndClearTokenInformation();
    	}
    }
    
    public void likeUsAtFacebook() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));
        mMainActivity.startActivity( browserIntent );
    }
	
	/**
	 * Static entry points do nothing until an instance has created mHandler; the work runs later,
	 * when the handler delivers the message.
	 */
	public static void authorize() {
		if (mHandler != null) {
			
			System.out.println("Authorize!");
			
			mHandler.sendEmptyMessage(FB_SIGNIN);
		}
	}
	
	public static void authorizeToSharePicture(String message, byte[] byteArray) {
		if (mHandler != null) {
			
			// Stored before the sign-in message is posted, so they are in place when the session
			// opens with publish_actions.
			mPictureByteArray = byteArray;
			mPictureMessage = message;
			
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			System.out.println("authorizeToSharePicture, length: " + byteArray.length);
			mHandler.sendEmptyMessage(FB_SIGNIN);
		}
	}
	
	public static void logout() {
		
		if (mHandler != null) {
			
			System.out.println("Logout!");
			
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_SIGNOUT);
		}
	}
	
	/**
	 * True only when an active session exists and is open; any exception is logged and yields
	 * false.
	 */
	public static boolean currentlyLogged() {
		
		boolean state = false;
		
		if (Session.getActiveSession() != null) {
			
			try {
				if (Session.getActiveSession().isOpened()) {
					state = true;
				}
			} catch (Exception e) {
				
				System.out.println("currentlyLogged threw exception:");
				e.printStackTrace();
				
			}
		}
		return state;
	}
	
    /**
     * Returns the empty string when there is no open session or reading the session throws.
     */
    public static String getAccessToken() {
    	try {
    	    if (Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
    	        return Session.getActiveSession().getAccessToken();
    	    } else {
    	        return "";
    	    }
    	} catch(Exception e) {
    		System.out.println("Failed to getAccessToken");
    		e.printStackTrace();
    		return "";
    	}
    }
    
    public native void actionCompleteWithUserdataNATIVE(int action, int complete);    	
}
