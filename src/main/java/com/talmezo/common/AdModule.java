/*
 * Runs full-screen and rewarded ads across an ordered list of ad networks, moving to the next
 * network whenever the active provider fails, and forwards banner calls to AdModuleBanners. Static
 * entry points post message codes to a WeakHandler, and handleMessageFromHandler does the loading,
 * showing, cancelling and stuck checks in the order they were posted. The one live instance is
 * kept in mAdModuleInstance and shares static state with provider callbacks such as
 * adFailedToLoadStatic, onAdDisplayed and onAdClosed. The constructor must run first, because
 * until then mHandler is null and the static show calls post nothing. Full-screen ads are spaced
 * by MINUTES_BETWEEN_ADS, which grows as more ads are shown.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.talmezo.common.ads.AdColonyKaniPart;
import com.talmezo.common.ads.AdInterfaceKaniPart;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.ApplovinKaniPart;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.common.ads.PokktKaniPart;
import com.talmezo.common.ads.TapItKaniPart;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdModule implements IMessageHandler {
	
	
	public static  boolean BANNER_ADS_ENABLED = true;
	public static  boolean FULLSCREEN_ADS_ENABLED = true;
	/**
	 * When true, the constructor creates one AdColony provider that rewarded-ad calls always
	 * prefer.
	 */
	public static  boolean REWARDED_ADS_ENABLED = /* false by default, if ads enabled with boolean above*/ false; 
	
	/**
	 * Message codes posted to mHandler and dispatched in handleMessageFromHandler.
	 */
	public static final int SHOW_FULLSCREEN = 4;				
	public static final int LOAD_FULLSCREEN = 9;
	public static final int SHOW_REWARDED_AD = 10;
	public static final int CANCEL_AD = 11;
	public static final int MAKE_SURE_ADPART_IS_NOT_STUCK = 12;
	/**
	 * -1 means no ad has been shown yet, so the first request passes the delay check: -1 + 300000
	 * is below any current millisecond time.
	 */
	public  static  long lastTimeShownFullScreenAd = -1;
	public  static  long MINUTES_BETWEEN_ADS = 5;
	/**
	 * Time of the last full-screen show attempt; a pending show older than one MINUTE is treated
	 * as a failure.
	 */
	public long timeOfLastFullScreenCall = -1; 
	
	public static Activity mMainActivity = null;
	
	AdModuleBanners mBanners = null;
	
	public static AdModule mAdModuleInstance = null;
	/**
	 * Volatile because static entry points write it and handler code reads it.
	 */
	public static volatile boolean mFullscreenAdCanceled = false;
	public static WeakHandler mHandler = null;
	
	/**
	 * Set when the network index passes the end of the list; the next show request then restarts
	 * from index 0.
	 */
	private static boolean mOutOfAdNetworksToTry = false;
	public static boolean mIS_TV_DISABLE_BANNERS = false;
	
	static int adsShown = 0;
	/**
	 * A show was asked for while no provider was ready, so the next successful load shows its ad
	 * at once.
	 */
	private boolean mAlreadyTriedToShowFullScreenAdButNothingInited = false; 
	/**
	 * A show is pending; a failure while it is set advances to the next network and shows from
	 * there. It also gates the stuck check.
	 */
	private boolean mShouldShowNextAdIfFails = false;
	
	private AdInterfaceKaniPart mCurrentAdProvider = null;
	private AdNetworkHelper.AdNetwork mCurrentAdNetwork;
		
	/**
	 * Providers are cached per network, so returning to a network resumes the existing object
	 * instead of building a new one.
	 */
	private  volatile Map <AdNetworkHelper.AdNetwork, AdInterfaceKaniPart> mCreatedAdProviders = null;
	private  volatile AdColonyKaniPart mAdColonyKaniPart = null;
	
	public static AdNetworkHelper mNetworkHelper;
	
	/**
	 * Index into mNetworkHelper.mAdNetworkList; -1 means none is loaded, so LOAD_FULLSCREEN's +1
	 * starts at index 0.
	 */
	private int mAdNetworkNumber = -1;
	
	public static final long SECOND = 1000;
	public static final long MINUTE = 60*SECOND;
	private static boolean mForceShowFullScreenFlag = false;
	
	public static AdInterfaceKaniPart getActiveKaniPart()
	{
		return mAdModuleInstance != null? mAdModuleInstance.mCurrentAdProvider : null; 
	}
	
	public AdModule(Activity act, RelativeLayout masterLayout){
		
		mIS_TV_DISABLE_BANNERS = Common.isTV();
		
		if (BANNER_ADS_ENABLED && mIS_TV_DISABLE_BANNERS == false)
			mBanners = new AdModuleBanners(act, masterLayout);
		
		// FULLSCREEN_ADS_ENABLED is static and only cleared here, so it stays false for any later
		// instance.
		if(mIS_TV_DISABLE_BANNERS || Common.ADMODULE_DISABLE_FULLSCREEN_ADS){
			FULLSCREEN_ADS_ENABLED = false;
		}
		
		mCreatedAdProviders = new HashMap<AdNetworkHelper.AdNetwork, AdInterfaceKaniPart>();
		
		mAdModuleInstance = this;
		mMainActivity = act;
		mForceShowFullScreenFlag = false;
		
		mHandler = new WeakHandler(this);	
		
		// mNetworkHelper is only built when full-screen ads are on;
		// loadFullscreenImpl_WithRightAdProvider returns before using it otherwise.
		if(FULLSCREEN_ADS_ENABLED)
			mNetworkHelper = new AdNetworkHelper(this);
		
		// The AdColony provider is also cached under ADCOLONY, so if the list reaches that network
		// the same object serves full-screen ads.
		if(REWARDED_ADS_ENABLED)
		{
			AdColonyKaniPart adcolony = new AdColonyKaniPart();
			mCreatedAdProviders.put(AdNetworkHelper.AdNetwork.ADCOLONY, adcolony);
			mAdColonyKaniPart = adcolony;
		}
	}
	
	/**
	 * Switches to the network at networkNumber. The same index with a provider already loaded does
	 * nothing, and a negative index does nothing. Example: with a list of 3 and mAdNetworkNumber
	 * 2, the next LOAD_FULLSCREEN passes 3 and only sets mOutOfAdNetworksToTry.
	 */
	private void  loadFullscreenImpl_WithRightAdProvider(int networkNumber){
		
		if(!FULLSCREEN_ADS_ENABLED)
			return;
		
		if(mCurrentAdProvider != null && networkNumber == mAdNetworkNumber) 
		{
			return;
		}
		
		if(networkNumber < mNetworkHelper.mAdNetworkList.size() && networkNumber >= 0 )
		{
			mOutOfAdNetworksToTry = false;
			mAdNetworkNumber = networkNumber;
			mCurrentAdNetwork = mNetworkHelper.mAdNetworkList.get(mAdNetworkNumber); 
			
			// The old provider is stopped but stays cached; if chosen again it is brought back
			// with resumeAfterStop.
			if(mCurrentAdProvider != null)
			{
				try {
					mCurrentAdProvider.stop();
				} catch (Exception exc) {
					Log.d("ADMODULE", "ADMODULE:: mCurrentAdProvider.stop() failed!");
					exc.printStackTrace();
				}
				mCurrentAdProvider = null;
			}
			
			// On TV, every index loads ADMOB, though mAdNetworkNumber still advances through the
			// list.
			if(mIS_TV_DISABLE_BANNERS == true){
				Log.d("ADMODULE", "ADMODULE::IsTV, defaulting adnetwork to admob");
				mCurrentAdNetwork = AdNetworkHelper.AdNetwork.ADMOB;
			}
			
			Log.d("ADMODULE", "#ADMODULE:: LOADING AD NETWORK: " + mCurrentAdNetwork);
		
			// If we don't have a provider. look for existing one or instantiate new one.
			mCurrentAdProvider = mCreatedAdProviders.get(mCurrentAdNetwork);
			if(mCurrentAdProvider != null)
			{
				Log.d("ADMODULE", "#ADMODULE:: we already have provider! no need to create new!" + mCurrentAdNetwork);
				mCurrentAdProvider.resumeAfterStop(mMainActivity);
			}
			else
			{
				// Several networks share a provider class, but each gets its own instance cached
				// under its own key.
				if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.DEFINITI_MEDIA)
					mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.APPFLOOD)
					mCurrentAdProvider = new ApplovinKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.APPLOVIN)
					mCurrentAdProvider = new ApplovinKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.POKKT)
					mCurrentAdProvider = new PokktKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.STARTAPP)
					mCurrentAdProvider = new ApplovinKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.ADMOB)
					mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.TAPJOY && KaniTapJoy.gKaniTapjoy != null){
					mCurrentAdProvider = KaniTapJoy.gKaniTapjoy;
					mCurrentAdProvider.resumeAfterStop(mMainActivity);
				}
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.ADCOLONY)
					mCurrentAdProvider = new AdColonyKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.TAPIT)
					mCurrentAdProvider = new TapItKaniPart();
				
				else if(mCurrentAdNetwork == AdNetworkHelper.AdNetwork.OGURY)
					mCurrentAdProvider = new ApplovinKaniPart();
				
				else
				{
					// Reached by any network without a branch above, including TAPJOY when
					// KaniTapJoy.gKaniTapjoy is null.
					KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "unknown_network_using_applovin", mNetworkHelper.mCountryCode, 1);
					mCurrentAdProvider = new ApplovinKaniPart();
				}
				
				if(mCurrentAdProvider != null)
					mCreatedAdProviders.put(mCurrentAdNetwork, mCurrentAdProvider);
			}
			
			// Completes an earlier show request that found nothing loaded; setting
			// mShouldShowNextAdIfFails lets a failure here continue down the list.
			if(mAlreadyTriedToShowFullScreenAdButNothingInited && !mFullscreenAdCanceled )
			{
				Log.d("ADMODULE", "ADMODULE::ShowFullscreen immediately after init. Network: " +  mCurrentAdProvider.getAdName());
				mShouldShowNextAdIfFails = true;
				mAlreadyTriedToShowFullScreenAdButNothingInited = false;
				timeOfLastFullScreenCall = System.currentTimeMillis();
				
				if(!mFullscreenAdCanceled)
					mCurrentAdProvider.showFullScreenAd();
				
				launchAdPartStuckCheck();
			}
		}
		else if(networkNumber >= mNetworkHelper.mAdNetworkList.size())
		{
			// Marks the list as exhausted; showRightFullScreenAd resets the index so loading
			// begins again at 0.
			mOutOfAdNetworksToTry = true;
		}
	}
	
	private void CancelAdToAllAdProviders(){
		
		// Acts only if the flag is still set when the message runs; a showFullScreenAd call in
		// between clears it, and the providers are not cancelled.
		if(mFullscreenAdCanceled)
		{
			Set<Map.Entry<AdNetworkHelper.AdNetwork, AdInterfaceKaniPart>> allValues = mCreatedAdProviders.entrySet();
			for (Map.Entry<AdNetworkHelper.AdNetwork, AdInterfaceKaniPart> entry : allValues) {
				entry.getValue().cancelAd();
			}
		}
	}
	
	/**
	 * The dedicated AdColony provider is used whenever it exists, without checking availability;
	 * otherwise the current provider is used only if it reports a rewarded ad, else native code
	 * gets failure reason 1.
	 */
	private void showRewardedAd(){
		
		if(mAdColonyKaniPart != null)
		{
			mAdColonyKaniPart.showRewardedAd();
		}
		else if(mCurrentAdProvider != null && mCurrentAdProvider.isRewardedAdAvailable())
		{
			mCurrentAdProvider.showRewardedAd();
		}
		else
		{
			onRewardedAdFailedToShow(1);
		}
	}
	
	private void showRightFullScreenAd(){
		
		if(!FULLSCREEN_ADS_ENABLED)
			return;
		

		if (mFullscreenAdCanceled) {
			// Undoes the time the SHOW_FULLSCREEN handler just stored, so a cancelled show does
			// not block the next request for the full delay.
			lastTimeShownFullScreenAd = -1;
			return;
		}
		
		//Should show ad, but haven't time if it didn't fail. Start the timer if fails right now to not accidentally get long non full screen ad times.  
		boolean setLastTimeOfAd = !mShouldShowNextAdIfFails; 
		
		// This means that the previous interstitial ad didn't fail to load...
		if( mShouldShowNextAdIfFails && System.currentTimeMillis() - timeOfLastFullScreenCall > MINUTE )
		{
			adFailedToLoadStatic(null);
			return;
		}
		
		mShouldShowNextAdIfFails = true;
		
		// With nothing to show, the request is remembered so the next load shows it.
		if(mCurrentAdProvider == null || mOutOfAdNetworksToTry){
			mAlreadyTriedToShowFullScreenAdButNothingInited = true;
			
			//Try from the beginning if run out of networks to try.  
			if(mOutOfAdNetworksToTry)
			{
				mAdNetworkNumber = -1;

				if(mHandler != null)
					mHandler.sendEmptyMessage(LOAD_FULLSCREEN);
				
			}
			
			return;
		}
		
		if(setLastTimeOfAd)
			timeOfLastFullScreenCall = System.currentTimeMillis();
		
		// If showFullScreenAd throws, no stuck check is posted; mShouldShowNextAdIfFails stays
		// true, so a show request more than a minute later treats it as a failure.
		try {
			mAlreadyTriedToShowFullScreenAdButNothingInited = false;
			Log.d("ADMODULE", "#ADMODULE:: SHOWING AD, NETWORK: " +  mCurrentAdProvider.getAdName());
			mCurrentAdProvider.showFullScreenAd();
			launchAdPartStuckCheck();
		} catch (Exception e) {
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "showFullScreenAd_failed", e.toString(), 1);
		}
	}
	
	/**
	 * Network the pending stuck check belongs to; a check that fires after a switch to another
	 * network does nothing.
	 */
	private AdNetworkHelper.AdNetwork mAdPartStuckCheckLaunched_ForAdNetwork = null;
	
	//Check after 120 seconds and force init next if didn't receive fail message. 
	private void launchAdPartStuckCheck(){
		if(mHandler != null )
		{
			mAdPartStuckCheckLaunched_ForAdNetwork = mCurrentAdNetwork;
			// Delayed messages are not removed on a network switch; the network comparison in the
			// handler screens out stale ones.
			mHandler.sendEmptyMessageDelayed(MAKE_SURE_ADPART_IS_NOT_STUCK, 120 * SECOND);
		}
	}
	
	@Override
	public void handleMessageFromHandler(Message msg) {
		// Any exception is logged, so one bad message does not stop later ones.
		try {
			
			switch(msg.what)
			{
			case SHOW_FULLSCREEN:
				
				if(!FULLSCREEN_ADS_ENABLED)
					break;
				
				long currentTime = System.currentTimeMillis();
				// Example: at 5 minutes the delay is 300000 ms; an ad shown at 1000000 lets the
				// next one through after 1300000.
				long DELAY_BETWEEN_ADS = MINUTE * MINUTES_BETWEEN_ADS;
				if(mForceShowFullScreenFlag  || lastTimeShownFullScreenAd + DELAY_BETWEEN_ADS < currentTime)
				{
					// Set first, so a cancelled show's reset to -1 stands.
					lastTimeShownFullScreenAd = currentTime;
					showRightFullScreenAd();
					// Cleared after any show attempt, including one that returned early because it
					// was cancelled.
					mForceShowFullScreenFlag = false;
				}
				break;
				
			case LOAD_FULLSCREEN:
				try{
					
					if(FULLSCREEN_ADS_ENABLED)
						loadFullscreenImpl_WithRightAdProvider(mAdNetworkNumber + 1);
				} catch(Exception exc){
					Log.d("ADMODULE", "ADMODULE::Error initing sdk: " + exc.toString());
				}
				break;
				
			case SHOW_REWARDED_AD:
				
				showRewardedAd();
				
				break;

			case CANCEL_AD:
				CancelAdToAllAdProviders();
				break;
				
			case MAKE_SURE_ADPART_IS_NOT_STUCK:
				// Treats the ad as failed only if a show is still pending on the same network that
				// launched the check.
				if(mShouldShowNextAdIfFails && mCurrentAdNetwork == mAdPartStuckCheckLaunched_ForAdNetwork)
					adFailedToLoadStatic(null);
				break;
			}
			
		} catch (Exception exc) {
			Log.d("ADMODULE", "ADMODULE::Error in handleMessageFromHandler");
			if (msg != null)
				Log.d("ADMODULE", "\tmsg: " + msg.what);

			exc.printStackTrace();
		}
	}

	/**
	 * Static bridge for providers; a null source stands for a failure of whatever provider is
	 * active.
	 */
	public static void adFailedToLoadStatic(AdInterfaceKaniPart sourceKaniPart)
	{
		if(mAdModuleInstance != null)
			mAdModuleInstance.onAdFailedToLoad(sourceKaniPart);
	}
	
	public void onAdFailedToLoad(AdInterfaceKaniPart sourceKaniPart){
		
		if(sourceKaniPart == null)
			Log.d("ADMODULE", "AdModule::onAdFailedToLoad null");
		else
			Log.d("ADMODULE", "AdModule::onAdFailedToLoad " +  sourceKaniPart.getAdName());
		
		// Failures reported by a provider that is no longer active are ignored, so late callbacks
		// do not advance the list.
		if(sourceKaniPart == null || getActiveKaniPart() == sourceKaniPart)
		{
			if(mShouldShowNextAdIfFails)
			{
				mShouldShowNextAdIfFails = false; // So this doesn't spawn 10 threads and loops infinitely (load, fails, show, fails...)
				mAlreadyTriedToShowFullScreenAdButNothingInited = true; // And fails to showAds...
			}
			
			// Loads the next network after every accepted failure, whether or not a show was
			// pending.
			if(mHandler != null)
				mHandler.sendEmptyMessage(LOAD_FULLSCREEN);
		}
	}
	
	public static void onAdDisplayed()
	{
		if(mAdModuleInstance != null)
		{
			// After an ad from any network other than the first, the index resets to -1 and the
			// first network is loaded again for the next ad.
			if(AdModule.mAdModuleInstance.mAdNetworkNumber != 0)
			{
				//Force invoke load state again
				AdModule.mAdModuleInstance.mAdNetworkNumber = -1; 
				if(mHandler != null)
					mHandler.sendEmptyMessage(LOAD_FULLSCREEN);
			}
			
			
			AdModule.mAdModuleInstance.mShouldShowNextAdIfFails = false;
			
			
			adsShown++;		
			//From the second ad on, the delay grows by one minute per ad up to 10 minutes.
			if(adsShown >= 2 &&  MINUTES_BETWEEN_ADS < 10){
				
				// Starting from 5, the second ad makes it 6 and the sixth makes it 10, where it
				// stops.
				MINUTES_BETWEEN_ADS += 1;
			}
			
			AdModule.mAdModuleInstance.onAdDisplayedNATIVE();
		}
	}
	
	public static void onAdClosed()
	{
		if(mAdModuleInstance != null)
		{
			// Clearing the pending flag stops a later failure or stuck check from moving to
			// another network.
			AdModule.mAdModuleInstance.mShouldShowNextAdIfFails = false;
			AdModule.mAdModuleInstance.onAdClosedNATIVE();
		}
	}
	
	/**
	 * Native methods; this class calls onRewardedAdFailedToShow, onAdClosedNATIVE and
	 * onAdDisplayedNATIVE.
	 */
	public native void onRewardedAdFailedToShow(int failReason);
	public native void rewardedAdWatchedSuccessfully();
	public native void adReceivedSuccessfully(int networkWhichReceivedId);
	public native void adFailedToReceive(int errorCodeNumber,String description);
	public native void onAdClosedNATIVE();
	public native void onAdDisplayedNATIVE();
	
	public void onPause(Activity act) {
		
		try {
			if(mCurrentAdProvider != null)
				mCurrentAdProvider.onPause();
				
			// AdColony is skipped when it is the current provider, so it is not paused twice.
			if(mAdColonyKaniPart!= null && mCurrentAdProvider != mAdColonyKaniPart)
				mAdColonyKaniPart.onPause();
			
			if(mBanners != null)
				mBanners.onPause(act);
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void onResume(Activity act) {
	
		try {
			// The stored activity is refreshed so later resumeAfterStop calls get the resumed
			// activity.
			mMainActivity = act;
			
			if(mCurrentAdProvider != null)
				mCurrentAdProvider.onResume(act);
					
			if(mAdColonyKaniPart!= null && mCurrentAdProvider != mAdColonyKaniPart)
				mAdColonyKaniPart.onResume(act);
			
			if(mBanners != null)
				mBanners.onResume(act);
		
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void onStart(Activity act) {}
	public void onStop(Activity act) {}
	public void onDestroy(Activity act) {}
	public void onBackPressed(Activity act) {}
	
	
	/**
	 * False before the constructor runs or when rewarded ads are off; the dedicated AdColony
	 * provider takes precedence over the current one.
	 */
	public static boolean isRewardedAdAvailable()
	{
		if(REWARDED_ADS_ENABLED == false || 
		   mHandler == null || 
		   mAdModuleInstance == null ||
		   mAdModuleInstance.mCreatedAdProviders == null)
			return false;
		
		if(mAdModuleInstance.mAdColonyKaniPart != null)
		{
			return mAdModuleInstance.mAdColonyKaniPart.isRewardedAdAvailable();
		}
		else if(mAdModuleInstance.mCurrentAdProvider != null)
		{
			return mAdModuleInstance.mCurrentAdProvider.isRewardedAdAvailable();
		}
		
		return false;
	}
	
	/* The following functions post to the handler so the ads are handled on its thread */
	public static void playRewardedAd(){
		
		if(mHandler != null)
			mHandler.sendEmptyMessage(SHOW_REWARDED_AD);
	}
	
	public static void showFullScreenAd(boolean force) {
		if(mHandler != null)
		{
			Log.d("ADMODULE", "showFullScreenAd! Force: " + force + ", lastTimeShown:" + lastTimeShownFullScreenAd);
			if(force) {
				mForceShowFullScreenFlag = true;
			}
			// A new request clears an earlier cancel, including one whose CANCEL_AD message is
			// still queued.
			mFullscreenAdCanceled = false;
			mHandler.sendEmptyMessage(SHOW_FULLSCREEN);
		}
	}
	
	public static boolean isVungleAdAvailable()
	{
		return isRewardedAdAvailable();
	}
	
	public static void playVungleAd(){
		playRewardedAd();
	}
	
	/*BANNER STUFF FORWARDING*/
	
	public static void showBannerAd(int upperEdgeYPosition, int xPlacement, int screenId)
	{
		AdModuleBanners.showBannerAd(upperEdgeYPosition, xPlacement, screenId);
	}
	
	public static void hideBannerAd()
	{ 
		AdModuleBanners.hideBannerAd();
	}
	
	public static int getBannerSizeType()
	{
		return AdModuleBanners.AD_SIZE;
	}
	
	public static void cancelFullScreenAd(){
		
		// The flag is set at once, so a show already queued sees it even before CANCEL_AD is
		// handled.
		mFullscreenAdCanceled = true;
		
		if(mHandler != null)
			mHandler.sendEmptyMessage(CANCEL_AD);
	}
	
	public static String getCountryCodeOrEmptyIfNotReceived()
	{
		// Empty until the helper exists and AdNetworkHelper.mCountryCodeReceived is true.
		return AdModule.mNetworkHelper != null ? AdNetworkHelper.mCountryCodeReceived ? AdModule.mNetworkHelper.mCountryCode: "" : "";
	}
}
