/*
 * Replaces AdModule's native callbacks with methods that add the call and its arguments to
 * NativeCalls. Tests can then check which notices the game's C++ would get, and in what order, as
 * KaniTapJoyTest does with the displayed and closed calls.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdModule.class)
public class ShadowAdModuleNatives
{
	/**
	 * Each method records under the native's own name, which is what tests match in NativeCalls
	 * strings.
	 */
	@Implementation
	protected void onRewardedAdFailedToShow(int failReason) { NativeCalls.record("onRewardedAdFailedToShow", failReason); }

	@Implementation
	protected void rewardedAdWatchedSuccessfully() { NativeCalls.record("rewardedAdWatchedSuccessfully"); }

	@Implementation
	protected void adReceivedSuccessfully(int network) { NativeCalls.record("adReceivedSuccessfully", network); }

	@Implementation
	protected void adFailedToReceive(int code, String description) { NativeCalls.record("adFailedToReceive", code, description); }

	@Implementation
	protected void onAdClosedNATIVE() { NativeCalls.record("onAdClosedNATIVE"); }

	@Implementation
	protected void onAdDisplayedNATIVE() { NativeCalls.record("onAdDisplayedNATIVE"); }
}
