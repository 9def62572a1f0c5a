// Stand-in for Play Games' activity result codes, with the published value.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	public static final int RESULT_LEFT_ROOM = 10005;
}
