/*
 * Shows and hides one AdMob smart banner inside a given RelativeLayout. The static showBannerAd
 * and hideBannerAd store the requested placement in static fields and post a message;
 * handleMessageFromHandler then detaches the banner's LinearLayout and adds it again with new
 * layout rules. The constructor builds the AdView, starts loading an ad and creates the handler,
 * so static calls before it post nothing. onPause and onResume forward to the AdView.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdModuleBanners implements IMessageHandler {
	
	
	public final static int HIDE_BANNER = 2; 	
	public final static int SHOW_BANNER = 1;
	
	/**
	 * Stays 0 until the constructor sets it to 1; AdModule.getBannerSizeType returns it.
	 */
	public static int AD_SIZE = 0;
	/**
	 * Must be set before the constructor runs, which passes it to setAdUnitId.
	 */
	public static String BANNER_AD_UNIT_ID_ADMOB = null;

	/**
	 * Vertical placement: -1 aligns to the bottom, -2 to the top, and any other value is a top
	 * margin in pixels.
	 */
	private static int mBannerYCoordinate = 100;
	/**
	 * Holds a RelativeLayout rule verb, not a coordinate.
	 */
	private static int mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
	private static int mScreenId = -1;
	
	public static WeakHandler mHandler = null;
	
	/**
	 * Last placement applied, so a repeated request for the same spot can be skipped.
	 */
	private int mBannerXPositionPrev = RelativeLayout.CENTER_HORIZONTAL;
	private int mBannerYPositionPrev = mBannerYCoordinate;
	
	private LinearLayout mAdLayout;
	private AdView mAdView;
	private boolean mAdsVisible = false;
	private RelativeLayout mMasterLayout;
	
	public void addAdViewToMaster(int newBannerXPosition,int newBannerYPosition){
	
		System.out.println("Add view to master: !!!!!!!!!!!!!!!!!!!!!!!!!!!" + newBannerXPosition + " , " + newBannerYPosition);
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (newBannerYPosition  == -1){
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}else if (newBannerYPosition == -2){
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else {
			adParams.topMargin = mBannerYCoordinate;
		}
    	
    	// The horizontal value is added as a rule verb, such as CENTER_HORIZONTAL.
    	adParams.addRule(newBannerXPosition);       	
    	
    	mBannerXPositionPrev = newBannerXPosition;
    	mBannerYPositionPrev = newBannerYPosition;
    	
    	// mAdLayout must have no parent here, since Android throws if a view that already has one
    	// is added again.
    	mMasterLayout.addView(mAdLayout, adParams);
    	mAdsVisible = true;
	}
	
	public static void showBannerAd(int upperEdgeYPosition, int xPlacement, int screenId ){
		if(mHandler != null)
		{
			System.out.println("showBannerAd! x: " + xPlacement);
			mBannerYCoordinate = upperEdgeYPosition;
			mScreenId = screenId;
			
			// Only 0, 1 and 2 are mapped; any other value keeps the previous horizontal rule.
			if(xPlacement == 0) mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL; 
			else if(xPlacement == 1) mBannerXPosition = RelativeLayout.ALIGN_PARENT_LEFT; 
			else if(xPlacement == 2)mBannerXPosition = RelativeLayout.ALIGN_PARENT_RIGHT;
			
			mHandler.sendEmptyMessage(SHOW_BANNER);
		}
	}
	
	public static void hideBannerAd(){
		if(mHandler != null)
		{
			System.out.println("hideBannerAd!");
			mHandler.sendEmptyMessage(HIDE_BANNER);
		}
	}
	
	public AdModuleBanners(Activity act, RelativeLayout masterlayout){
		
		mMasterLayout = masterlayout;
		// Determine screen size
	    int screenLayout = act.getResources().getConfiguration().screenLayout;
	    int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    
	    AD_SIZE = 1;
  
		mAdView = new AdView(act);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(BANNER_AD_UNIT_ID_ADMOB);

		mAdLayout = new LinearLayout(act);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      
        mAdLayout.addView(mAdView, params);
        
        Bundle b = new Bundle();
        b.putString("color_bg", "FFAA00");
        b.putString("color_bg_top", "FFAA00");
        b.putString("color_border", "FFAA00");
        b.putString("color_link", "0000AA");
        b.putString("color_text", "000000");
        b.putString("color_url", "000000");
        AdMobExtras extras = new AdMobExtras(b);
        
        AdRequest adRequest = new AdRequest.Builder()
        .addNetworkExtras(extras)
        .build();
		
		// A load failure is only reported to analytics, so the constructor still goes on to create
		// the handler.
		try{
			mAdView.loadAd(adRequest);	        
		}catch(Exception exc)
		{
			KaniAnalytics.sendGoogleAnalyticsEventNew("error", "mAdView.loadAd", exc.getMessage(), 1);
		}
		
		
		mHandler = new WeakHandler(this);
		// The listener only logs; a failed load is not retried here.
		mAdView.setAdListener(new AdListener() {
			
		    @Override
		    public void onAdLoaded() {
		        System.out.println("AdListener - Ad Loaded!");
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    	System.out.println("-----------------------");
		        System.out.println("AdListener - Ad failed to load: " + errorCode);
		    	System.out.println("-----------------------");
		    	
		    }
		});
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		try {
			
			switch(msg.what)
			{
			case SHOW_BANNER:

				int newBannerXPosition = mBannerXPosition;
						    	
		    	int newBannerYPosition = mBannerYCoordinate;

		    	// Skips the rebuild when the banner is already visible at the same placement.
		    	if(mAdsVisible && newBannerXPosition == mBannerXPositionPrev && newBannerYPosition == mBannerYPositionPrev)
					break;
		    	
				// The layout is detached from any parent first so addAdViewToMaster can add it
				// again.
				if(mAdLayout.getParent() != null)	{
					mMasterLayout.removeView(mAdLayout);
				}
				
				addAdViewToMaster(newBannerXPosition,newBannerYPosition);				
			    
			    break;  
			    
			case HIDE_BANNER:
				
				if(mAdsVisible)	{
					// Removes the layout only if it is attached to this master layout, but always
					// marks the banner hidden.
					if(mAdLayout.getParent() == mMasterLayout)	{
						mMasterLayout.removeView(mAdLayout);
					}			
					mAdsVisible = false;
				}
				break;
			}
			
		} catch (Exception exc) {
			System.out.println("Error in handleMessageFromHandler");
			if (msg != null)
				System.out.println("   msg: " + msg.what);

			exc.printStackTrace();
		}
	}


	/**
	 * Pauses the AdView; onResume resumes it.
	 */
	public   void onPause(Activity act) {
		
		if(mAdView != null)
			mAdView.pause();
	}
	
	public  void onResume(Activity act) {
		 if(mAdView != null)
			 mAdView.resume();
	}
}
