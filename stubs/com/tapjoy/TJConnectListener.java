// Stand-in for the Tapjoy SDK's connect listener.
package com.tapjoy;

public interface TJConnectListener
{
	public void onConnectSuccess();

	public void onConnectFailure();
}
