/*
 * Stands in for three of Common's callbacks: a fetched HTML page, a failed fetch and changed text
 * input, each recorded with its arguments in NativeCalls. A test opts in by listing this class in
 * its Robolectric shadows config.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records Common's native callbacks, as the game's C++ would receive them.
 */
@Implements(Common.class)
public class ShadowCommonNatives
{
	@Implementation
	public void htmlPageReceived(String html, int requestId)
	{
		NativeCalls.record("htmlPageReceived", html, requestId);
	}

	@Implementation
	public void failedToGetHtmlPage(int requestId)
	{
		NativeCalls.record("failedToGetHtmlPage", requestId);
	}

	@Implementation
	public void inputChanged(boolean accepted, String text)
	{
		NativeCalls.record("inputChanged", accepted, text);
	}
}
