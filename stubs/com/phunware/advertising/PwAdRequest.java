// Stand-in for the Phunware advertising SDK's ad request: the zone an ad is asked for.
package com.phunware.advertising;

public class PwAdRequest
{
	final String mZoneId;

	PwAdRequest(String zoneId)
	{
		mZoneId = zoneId;
	}

	public static class Builder
	{
		private final String mZoneId;

		public Builder(String zoneId)
		{
			mZoneId = zoneId;
		}

		public PwAdRequest getPwAdRequest()
		{
			return new PwAdRequest(mZoneId);
		}
	}
}
