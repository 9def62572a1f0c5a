package com.talmezo.common.savegame;

import com.talmezo.example.NativeCalls;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records CloudSaveGame's native callback as the game's C++ would receive it.
 */
@Implements(CloudSaveGame.class)
public class ShadowCloudSaveGameNatives
{
	@Implementation
	protected void savedGameStatusChangeNATIVE(int status)
	{
		NativeCalls.record("savedGameStatusChangeNATIVE", status);
	}
}
