package com.talmezo.common;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class KaniAnalytics {

    public static Tracker mGoogleTracker;

	// Tracking id; null leaves analytics off.
	public static String GOOGLE_ANALYTICS_TRACKING_ID = null;

    public static String mCurrentView;
	Activity mMainActivity;

	public static int CustomDimensionGender = 1;
	public static int CustomDimensionLoggedToFacebook = 2;

	private static Map<Integer, String> mCustomDimensions = new HashMap<Integer, String>();
	private static Map<Integer, Long> mCustomMetrics = new HashMap<Integer, Long>();


	public KaniAnalytics(Activity act)
	{
		mMainActivity = act;

		mCurrentView = "";

		if (GOOGLE_ANALYTICS_TRACKING_ID != null)
		{
			mGoogleTracker = GoogleAnalytics.getInstance(act).newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
		}
	}

    public void onStart()
    {
        GoogleAnalytics.getInstance(mMainActivity).reportActivityStart(mMainActivity);
    }

    public void onStop()
    {
        GoogleAnalytics.getInstance(mMainActivity).reportActivityStop(mMainActivity);
    }

	public static void setCustomDimension(int index, final String dimension)
	{
		if (mGoogleTracker != null)
		{
			mCustomDimensions.put(index,dimension);
		}
	}
	public static void setCustomMetric(int metric, final int value)
	{
		if (mGoogleTracker != null)
		{
			mCustomMetrics.put(metric,(long)value);
		}
	}

	public static void sendGoogleAnalyticsViewNew(final String view)
    {
		if (mGoogleTracker != null)
		{
			mGoogleTracker.setScreenName(view);

			// Send a screen view.
			HitBuilders.AppViewBuilder hit = new HitBuilders.AppViewBuilder();
			for (Map.Entry<Integer, String> dimension : mCustomDimensions.entrySet())
				hit.setCustomDimension(dimension.getKey(), dimension.getValue());
			for (Map.Entry<Integer, Long> metric : mCustomMetrics.entrySet())
				hit.setCustomMetric(metric.getKey(), metric.getValue());
			mGoogleTracker.send(hit.build());
		}
    }

	/**
	 * The category is the name you supply for the group of objects you want to track. 
	 * For example, if you want to track a set of events with mediaplayer, you might 
	 * specify a category of 'mediaplayer events'.
	 * 
	 * 
	 * @param category
	 * 		The event category, the name you supply for the group of objects you want to track.
	 * @param action
	 * 		A string that is uniquely paired with each category, and commonly used to define the 
	 * 		type of user interaction for the web object.
	 * @param label
	 * 		An optional string to provide additional dimensions to the event data.
	 * @param value
	 * 		An optional integer that you can use to provide numerical data about the user event.
	 * 
	 */
	public static void sendGoogleAnalyticsEventNew(final String category, final String action, final String label, final int value)
    {
		if (mGoogleTracker != null)
		{
			try {
				HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.setValue(value);
				for (Map.Entry<Integer, String> dimension : mCustomDimensions.entrySet())
					hit.setCustomDimension(dimension.getKey(), dimension.getValue());
				for (Map.Entry<Integer, Long> metric : mCustomMetrics.entrySet())
					hit.setCustomMetric(metric.getKey(), metric.getValue());
				mGoogleTracker.send(hit.build());
			}
			catch (Exception exc)
			{
				Log.e("KaniAnalytics","FailedToSendEvent");
				exc.printStackTrace();
			}
		}
	}

	public static void dispatchMessages(){
	}
}
