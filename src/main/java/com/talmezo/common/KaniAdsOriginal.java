/*
 * Asks a per-project server script whether a newer ad than the current one exists and passes its
 * image and store link to native code, or tells native code to show no ads. refreshOwnAdState
 * records the current id and posts REFRESH_KANIADS to the handler built in the constructor.
 * handleMessageFromHandler then calls fetchServerData, which makes the request and downloads on a
 * new thread.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAdsOriginal implements IMessageHandler
{
	/**
	 * Static, so each new instance takes over and refreshOwnAdState reaches the newest one; before
	 * any instance exists it posts nothing.
	 */
	private static WeakHandler mHandler = null;

	/**
	 * This variable must be set PROJECT_NAME_KANIAD
	 * For example: Spot It (spotit)
	 * The server has code files such as ads_android_spotit.php
	 */
	public static String PROJECT_NAME_KANIAD = null;
	public static String URL_FOR_KANIADS = "http://ads.example/ads/";

	private Activity mMainActivity = null;

	private static int REFRESH_KANIADS = 1;

	public KaniAdsOriginal(Activity mainActivity)
    {
	    mMainActivity = mainActivity;

		mHandler = new WeakHandler(this);
	}

    @Override
    public void handleMessageFromHandler(Message msg)
    {
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (msg.what == REFRESH_KANIADS)
		{
			fetchServerData();
		}
    }

    private void fetchServerData()
    {
		if (Common.isTV())
		{
			System.out.println("isTV: disabling kaniads.");
			return;
		}

		// The project name forms part of the script's file name in the request, so nothing can be
		// asked without it.
		if (PROJECT_NAME_KANIAD == null)
		{
			System.out.println("ERROR: no kaniads project name specified.");
			return;
		}

		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					String kaniAdsServerIsAvailable = "0";
					// The screen size is always sent as 0, and a null current id is concatenated
					// as the text null.
					URL url = new URL(URL_FOR_KANIADS+"ads_android_"+PROJECT_NAME_KANIAD+".php?currentid="+mCurrentAdId+"&screenwidth="+0+"&screenheight="+0);
					System.out.println("url: "+url.toString());
					URLConnection conn = url.openConnection();
					conn.setDoInput(true);
					InputStream inStream = conn.getInputStream();
					BufferedReader in = null;
					in = new BufferedReader(new InputStreamReader(inStream));
					String result;

					System.out.println("Read data:");
					// Each reply line is handled alone: -1 and 0 both call doNotShowAds, a line
					// equal to the current id is ignored, and anything else is read as
					// id;imageUrl;marketUrl and its image downloaded.
					while ((result = in.readLine()) != null)
					{
						System.out.println("Result: "+result);
						if (result.equals("-1"))
						{
							doNotShowAds();
							//ignore, no new data
						}
						else if (result.equals(kaniAdsServerIsAvailable))
						{
							doNotShowAds();
							//ignore, kanis server fail or network error
						}
						else
						{
							if (result.equals(mCurrentAdId))
							{
								//Current even, no new image downloaded
							}
							else
							{
								String[] resultArray = result.split(";");

								String newAdId = resultArray[0];
								String filename = resultArray[1];
								String marketUrl = resultArray[2];

								byte[] imageData = downloadImage(filename);
								// A non-numeric id, a line short of three fields or a null image
								// from a failed download throws, and the catch then calls
								// doNotShowAds.
								adDataAcquired(Integer.valueOf(newAdId), marketUrl,
										imageData, imageData.length);

							}
						}
					}
					System.out.println("Ready!");
					if (in != null)
					{
						in.close();
					}
				}
				catch (Exception e)
				{
					doNotShowAds();
					System.out.println("KaniAds threw an exception: " + e.toString());
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
    }

	/**
	 * Set only by refreshOwnAdState and read by the worker thread when building the request and
	 * comparing replies.
	 */
	static String mCurrentAdId = null;

	private byte[] downloadImage(String picturename)
	{
		byte[] data = null;
		try
		{
			boolean imageSuccessfullyAquired = false;
			// Runs once. A negative content length reads 8192-byte chunks to end of stream,
			// otherwise reads stop at the stated length; any exception returns null.
			while (!imageSuccessfullyAquired)
			{
				URL url = new URL(picturename);
				URLConnection conn = url.openConnection();
				int contentLength = conn.getContentLength();
				InputStream raw = conn.getInputStream();
				InputStream in = new BufferedInputStream(raw);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int bytesRead = 0;
				int offset = 0;
				while (contentLength < 0 || offset < contentLength)
				{
					int toRead = contentLength < 0 ? chunk.length : Math.min(chunk.length, contentLength - offset);
					bytesRead = in.read(chunk, 0, toRead);
					if (bytesRead == -1)
						break;
					buffer.write(chunk, 0, bytesRead);
					offset += bytesRead;
				}
				if (in != null)
				{
					in.close();
				}
				data = buffer.toByteArray();
				imageSuccessfullyAquired = true;
			}

			return data;
		}
		catch (Exception e)
		{
			System.out.println("Error fetching image: "+e.toString());
		}
		return data;
	}
	public static void refreshOwnAdState(String currentAdId)
	{
		System.out.println("Refresh state!!!");
		mCurrentAdId = currentAdId;
		if (mHandler != null) mHandler.sendEmptyMessage(REFRESH_KANIADS);
	}
	/**
	 * Implemented outside Java and called from the worker thread.
	 */
	public native void adDataAcquired(int adId, String marketUrl,
                                      byte[] imageData, int imageDataLength);
	public native void doNotShowAds();
	
	//This version of speak is intentionally empty
    public static void speak(final String speech, final int language){}
}
