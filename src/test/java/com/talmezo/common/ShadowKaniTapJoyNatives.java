/*
 * Records KaniTapJoy's four points callbacks in NativeCalls. KaniTapJoyTest reads them back, for
 * example getCurrentPointsReceived(points, 10) after a balance query, and
 * spendPointsFailed(balance too low) when more is spent than the balance.
 */
package com.talmezo.common;

import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KaniTapJoy.class)
public class ShadowKaniTapJoyNatives
{
	@Implementation
	protected void getCurrentPointsFailed(String error) { NativeCalls.record("getCurrentPointsFailed", error); }

	@Implementation
	protected void getCurrentPointsReceived(String currency, int points) { NativeCalls.record("getCurrentPointsReceived", currency, points); }

	@Implementation
	protected void spendPointsFailed(String error) { NativeCalls.record("spendPointsFailed", error); }

	@Implementation
	protected void spendPointsSucceeded() { NativeCalls.record("spendPointsSucceeded"); }
}
