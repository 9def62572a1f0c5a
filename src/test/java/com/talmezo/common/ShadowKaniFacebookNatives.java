/*
 * Shadows KaniFacebook's native callback so the action and completion values are recorded in
 * NativeCalls instead of going to the game's C++.
 */
package com.talmezo.common;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KaniFacebook.class)
public class ShadowKaniFacebookNatives
{
	@Implementation
	public void actionCompleteWithUserdataNATIVE(int action, int complete)
	{
		NativeCalls.record("actionCompleteWithUserdataNATIVE", action, complete);
	}
}
