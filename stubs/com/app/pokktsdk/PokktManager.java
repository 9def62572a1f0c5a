// Stand-in for the Pokkt SDK's manager: with auto caching it downloads a video when started and
// after each play, plays the downloaded video (displayed, watched, closed by the player), and
// tells the registered delegate on the main looper.
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;

public class PokktManager
{
	// Test switch: the next video download fails.
	public static boolean failNextLoad = false;

	private static boolean sDebug = false;
	private static VideoCampaignDelegate sDelegate = null;
	private static PokktConfig sConfig = null;
	private static boolean sVideoAvailable = false;
	private static float sAdDropId = 0;

	public static void setDebug(Context context, boolean debug)
	{
		sDebug = debug;
	}

	public static void setVideoCampaignDelegate(VideoCampaignDelegate delegate)
	{
		sDelegate = delegate;
	}

	public static void initPokkt(Activity activity, PokktConfig config)
	{
		sConfig = config;
		sVideoAvailable = false;
		if (config.isAutoCacheVideo())
		{
			downloadVideo();
		}
	}

	public static boolean isVideoAvailable()
	{
		return sVideoAvailable;
	}

	public static void playVideoCampaign(Activity activity, final PokktConfig config)
	{
		if (!sVideoAvailable)
		{
			return;
		}
		sVideoAvailable = false;
		post(new Runnable()
		{
			public void run()
			{
				if (sDelegate != null)
				{
					sDelegate.onVideoDisplayed();
					sDelegate.onVideoCompleted();
					if (config.mIncentivised)
					{
						sDelegate.onVideoGratified(new VideoResponse());
					}
					sDelegate.onVideoClosed(false);
				}
				if (config.isAutoCacheVideo())
				{
					downloadVideo();
				}
			}
		});
	}

	private static void downloadVideo()
	{
		post(new Runnable()
		{
			public void run()
			{
				if (failNextLoad)
				{
					failNextLoad = false;
					if (sDelegate != null)
					{
						sDelegate.onDownloadFailed("download failed");
					}
					return;
				}
				sVideoAvailable = true;
				sAdDropId++;
				if (sDelegate != null)
				{
					sDelegate.onDownloadCompleted(sAdDropId);
				}
			}
		});
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}
}
