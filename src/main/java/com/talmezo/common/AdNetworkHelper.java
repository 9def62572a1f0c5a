package com.talmezo.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The launched thread calls a webpage that returns the ad network
 * order and preferences on the web page
 */
public class AdNetworkHelper {

	public static long creationTimeOfAdNetworkHelper = -1;

	public static String URL_FOR_ADNETWORKS = null;			//The variable is mandatory
	public static String URL_FOR_ADNETWORKS_2_ORNULL = null;	//The variable is Optional - set according to your needs, if needed
	public static String URL_FOR_COUNTRYCODE = "http://www.geoplugin.net/json.gp";

	public static boolean mCountryCodeReceived = false;
	public AdModule mAds;

    //All available network codes, in the same order as the AdNetwork enum
	private final String mNetworkCodes[] = {"applovin","revmob","mobilecore","appflood","hitfox",
           "heyzap","chartboost","startapp","admob","dmedia","tapjoy","adcolony","tapit","ogury","pokkt"};

	/**
	 * Available networks, in the same order as mNetworkCodes.
     */
	public enum AdNetwork {
		APPLOVIN,
		REVMOB,
		MOBILECORE,
		APPFLOOD,
		HITFOX,
		HEYZAP,
		CHARTBOOST,
		STARTAPP,
		ADMOB,
		DEFINITI_MEDIA,
		TAPJOY,
		ADCOLONY,
		TAPIT,
		OGURY,
		POKKT,
	}

	public volatile static boolean mAdNetworkSolved = false;

    //Use this if no network is found from the global predefined enum (mNetworkCodes),
	//from the available ordered network list
    public final AdNetwork[] DEFAULT_AD_NETWORKS = new AdNetwork[]
    {
        AdNetwork.APPLOVIN, AdNetwork.ADMOB, AdNetwork.ADCOLONY
    };
	
	public String mCountryCode = "xx";
	
	public List<AdNetwork> mAdNetworkList = new ArrayList<AdNetwork>();

	public AdNetworkHelper(AdModule ads)
	{
		creationTimeOfAdNetworkHelper = System.currentTimeMillis();

		mAds = ads;
		if (URL_FOR_ADNETWORKS == null)
		{
			Common.gCommonInstance.complain("No URL_FOR_ADNETWORKS set in AdNetworkHelper!");
		}
		solveAndHandleAdNetwork();
	}

	//Solve the country code and ad networks in a background thread
	public void solveAndHandleAdNetwork()
	{
		launchWatchDogForNetworkSolver();
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					mCountryCodeReceived = false;
					String countryCode = solveCountryCode();

					mCountryCode = countryCode;
					mAdNetworkList = solveAdNetworks(countryCode);	
					if (!mAdNetworkSolved)
					{
						System.out.println("Country code and ad network solved: "+countryCode+", "+mAdNetworkList.size());
						mAdNetworkSolved = true;
						AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
					}
				}
				catch (Exception e)
				{
					if (!mAdNetworkSolved) {
						System.out.println("Exception at solveAndHandleAdNetwork : "+e.toString());
						mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
						mAdNetworkSolved = true;
						AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
					}
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
     * If the networks are not solved within 5 seconds, the default network list is used
     */
    private void launchWatchDogForNetworkSolver() {
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(5000); //5 seconds time to do things
					if (!mAdNetworkSolved)
					{
						mAdNetworkSolved = true;
                        mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
						KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "TIMED_OUT", mCountryCode, 1);
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
					}
				}
				catch (Exception e)
                {
                    if (!mAdNetworkSolved) {
                        System.out.println("Exception at launchWatchDogForNetworkSolver : "+e.toString());
                        mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                    }
                }
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Solve the country code (your country code) by using this service
     */
	private String solveCountryCode()
	{
		String solveCountryURL = URL_FOR_COUNTRYCODE;
		String parsedCountryCode = "";
		try
		{
			URL url = new URL(solveCountryURL);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();
			BufferedReader in = null;
			in = new BufferedReader(new InputStreamReader(inStream));
			String result;

			//Read the country information from the web page, and parse it
            while ((result = in.readLine()) != null)
            {
                if (result.contains("geoplugin_countryCode")) {
					parsedCountryCode = result.split(":")[1].replaceAll("\"","");
					parsedCountryCode = parsedCountryCode.replaceAll(",","");
					mCountryCodeReceived = true;
					break;
                }
            }
			if (in != null)
			{
                in.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("Error solving country code: "+e.toString());
		}
		return parsedCountryCode;
	}

	/**
	 * Fetch the ad networks for the given country code from the webpage specified at top of this file
	 */
	private List<AdNetwork> solveAdNetworks(String countryCode)
	{
		List<AdNetwork> networks = new ArrayList<AdNetwork>();
		//Send GET request to the ad network server and get status
		try
		{
			String urlToUse = URL_FOR_ADNETWORKS;

			if (URL_FOR_ADNETWORKS_2_ORNULL != null)
			{
				Random r = new Random();
				if (r.nextBoolean())
				{
					urlToUse = URL_FOR_ADNETWORKS_2_ORNULL;
				}
			}

			URL url = new URL(urlToUse);
			URLConnection conn = url.openConnection();
			//Do not use cache!
			conn.setUseCaches(false);
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();
			BufferedReader in = null;
			in = new BufferedReader(new InputStreamReader(inStream));
			String result;
			
			
			String othersString = "";

			//Read the ad network information from the web page, and parse it
			//In this case the parsing is done by searching the country code from the list of IDs
			while ((result = in.readLine()) != null && networks.size() == 0)
			{
				if (result.length() > 0)
				{
					//this String contains ad network codes and delimeters.
					//Multiple ad networks are delimited with ; character, while preference
					//is separated with , character.
					String[] availableCodes = result.split("\\;");
					for (int i=0; i<availableCodes.length; i++)
					{						
						if (availableCodes[i].contains("="))
						{
							String[] data = availableCodes[i].split("=");
							
							if (data[0].trim().equalsIgnoreCase(countryCode))
							{								
								handleAdNetworksStr(data[1], networks);
								break;
							}
							
							if (data[0].trim().equalsIgnoreCase("OTHER") || data[0].trim().equalsIgnoreCase("OTHERS"))
							{
								othersString = data[1];
							}
						}
					}
				}
			}
            if (networks.size() == 0)
            {
                System.out.println("Match not found, using OTHER");
                handleAdNetworksStr(othersString, networks);
            }
			if (in != null)
			{
                in.close();
			}			
		}
		catch (Exception e)
		{
			System.out.println("Exception connecting to server: "+e.toString());
		}	
		if (networks.size() == 0)
		{
            System.out.println("Using default networks!");
			networks = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
		}
		return networks;
	}

	/**
	 * Parse the retrieved string to find out an ordered list
	 */
	private void handleAdNetworksStr(String adnetworksStr, List<AdNetwork> networks)
	{
		System.out.println("Match found, network code = " + adnetworksStr);
		String[] adnetworksSplit = adnetworksStr.split(",");
		for (int j=0; j<adnetworksSplit.length; j++)
		{
			String adStr = adnetworksSplit[j].trim();

			for (int c = 0; c<mNetworkCodes.length; c++)
			{
				if (mNetworkCodes[c].equalsIgnoreCase(adStr))
				{
					networks.add(AdNetwork.values()[c]);
				}
			}
		}
	}
}
