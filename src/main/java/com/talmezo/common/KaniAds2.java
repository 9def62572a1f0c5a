/*
 * Fetches a server list of ad ids and passes each ad's image and store link to native code, and
 * opens ad links in a browser. The static entry points refreshAndDownloadNewAds and openUrl post a
 * message code to the handler built in the constructor, and handleMessageFromHandler dispatches on
 * that code. The id fetch runs on a new thread. It fills the shared mAdsToBeShown slots, clears
 * the native visible list, and then either shows each ad or downloads it first.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAds2 implements IMessageHandler {
	private static final int MAX_ADS = 10;
	public static String mAdServer = "http://ads.example/ads/";
	private final String mAndroidIds = "androidids_app.txt";
	private final String mAndroidAdInfo = "androidad_app.php";
	/**
	 * Static and replaced by each constructor call, so the static entry points reach the newest
	 * instance; before any instance exists they post nothing.
	 */
	private static WeakHandler mHandler = null;

	private Activity mMainActivity = null;

    private static int REFRESH_AND_DOWNLOAD_ADS = 1;
	private static int OPEN_URL = 2;

	/**
	 * Slot i holds the i-th id from the last fetch, or -1 when empty; shared by all instances.
	 */
	private static int[] mAdsToBeShown = new int[MAX_ADS];

	public KaniAds2(Activity mainActivity) {
	    mMainActivity = mainActivity;

		mHandler = new WeakHandler(this);
	}

    @Override
    public void handleMessageFromHandler(Message msg)
    {
        if (msg.what == REFRESH_AND_DOWNLOAD_ADS)
		{
			fetchAdIds();
		}
		else if (msg.what == OPEN_URL)
		{
			openAdUrl();
		}
    }

	private void fetchAdIds()
    {
		// On TV devices no request is made and the slots keep their previous ids.
		if (Common.isTV())
		{
			System.out.println("isTV: disabling kaniads2.");
			return;
		}

		System.out.println("KaniAds2 : Fetch ad ids!");
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					URL url = new URL(mAdServer+mAndroidIds);
					URLConnection conn = url.openConnection();
					conn.setDoInput(true);
					InputStream inStream = conn.getInputStream();
					BufferedReader in = null;
					in = new BufferedReader(new InputStreamReader(inStream));
					String result;

					// Every slot is reset first so ids from an earlier, longer list don't survive
					// into this one.
					for (int i=0; i<MAX_ADS; i++)
					{
						mAdsToBeShown[i] = -1;
					}

					int newAdIndex = 0;

					while ((result = in.readLine()) != null) {
                        if (newAdIndex < MAX_ADS) {
							try {
								result = result.trim();

								//Strip '!' markers from the id
								if (result.indexOf("!") != -1) {
									result = result.replace("!", "");
								}

								mAdsToBeShown[newAdIndex] = Integer.parseInt(result);
								newAdIndex++;
							} catch (Exception e) {
								System.out.println("Problems: " + e.toString());
							}
						}
                    }


					if (in != null) {
						in.close();
					}


					// Clearing before the loop lets the native list be rebuilt in this fetch's
					// order alone.
					clearCurrentlyVisibleAdList();

					// Ids already held natively are shown at once; others are downloaded one after
					// another on this thread, and handleAdDownload shows each once stored.
					for (int i=0; i<MAX_ADS; i++) {
						if (mAdsToBeShown[i] != -1) {
							if (isAdWithIdAlreadyDownloaded(mAdsToBeShown[i])) {
								showAdWithId(mAdsToBeShown[i]);
							} else {
								handleAdDownload(mAdsToBeShown[i]);
							}
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("KaniAds2 threw an exception: " + e.toString());
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
    }

	private void openAdUrl()
	{
		// mAdUrl is set by openUrl just before posting OPEN_URL.
		if (mAdUrl != null)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdUrl));
			mMainActivity.startActivity(browserIntent);
		}
	}

	private static String mAdUrl;

	private void handleAdDownload(int adId) {
		try
		{
			URL url = new URL(mAdServer+mAndroidAdInfo+"?adid="+adId);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();
			BufferedReader in = null;
			in = new BufferedReader(new InputStreamReader(inStream));
			String result;

			// Each line is read as id;imageUrl;marketUrl, and only a matching id is stored and
			// shown. A short line, a non-numeric id or a null image from downloadImage throws into
			// the catch below, which ends this ad's handling.
			while ((result = in.readLine()) != null) {
				System.out.println(result);

				String[] resultArray = result.split(";");

				String resultAdId = resultArray[0];
				String resultImageUrl = resultArray[1];
				String resultMarketUrl = resultArray[2];

				if (Integer.parseInt(resultAdId) == adId) {
					byte[] imageData = downloadImage(resultImageUrl);
					adDataAcquired(adId, resultMarketUrl,
							imageData, imageData.length);

					showAdWithId(adId);
				} else {
					System.out.println("Androidad.php returned invalid id: " + resultAdId);
				}
			}
			System.out.println("Ad "+adId+" downloaded!");
			if (in != null)
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("KaniAds2 ad download threw an exception: " + e.toString());
		}
	}

	private byte[] downloadImage(String imageurl)
	{
		byte[] data = null;
		try
		{
			boolean imageSuccessfullyAquired = false;
			// The body runs once: the flag is set after the first pass and any exception returns
			// null through the catch.
			while (!imageSuccessfullyAquired)
			{
				URL url = new URL(imageurl);
				URLConnection conn = url.openConnection();
				int contentLength = conn.getContentLength();
				InputStream raw = conn.getInputStream();
				InputStream in = new BufferedInputStream(raw);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int bytesRead = 0;
				int offset = 0;
				// A negative length means none was sent, so 8192-byte chunks are read to end of
				// stream. Otherwise reads stop at the stated length: for 20000 bytes they ask
				// 8192, 8192, then 3616.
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
	
	public static void refreshAndDownloadNewAds()
	{
		System.out.println("Refresh and download new ads!!!");
		if (mHandler != null) mHandler.sendEmptyMessage(REFRESH_AND_DOWNLOAD_ADS);
	}

	public static void openUrl(String url)
	{
		mAdUrl = url;
		System.out.println("Open ad url: "+url);
		if (mHandler != null) mHandler.sendEmptyMessage(OPEN_URL);
	}

	public native void adDataAcquired(int adId, String marketUrl,
                                      byte[] imageData, int imageDataLength);
	public native void showAdWithId(int adId);
	public native void clearCurrentlyVisibleAdList();
	public native boolean isAdWithIdAlreadyDownloaded(int adId);
}
