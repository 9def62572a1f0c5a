// Stand-in for Play Games' status codes, with the published values.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	public static final int STATUS_NETWORK_ERROR_OPERATION_FAILED = 6;
	public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
	public static final int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 4005;
	public static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 4006;
	public static final int STATUS_REAL_TIME_CONNECTION_FAILED = 7000;
	public static final int STATUS_PARTICIPANT_NOT_CONNECTED = 7003;
	public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;
	public static final int STATUS_REAL_TIME_INACTIVE_ROOM = 7005;

	public static String getStatusString(int statusCode)
	{
		switch (statusCode)
		{
			case STATUS_SNAPSHOT_NOT_FOUND: return "STATUS_SNAPSHOT_NOT_FOUND";
			case STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE: return "STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE";
			case STATUS_SNAPSHOT_CONFLICT: return "STATUS_SNAPSHOT_CONFLICT";
			case STATUS_SNAPSHOT_FOLDER_UNAVAILABLE: return "STATUS_SNAPSHOT_FOLDER_UNAVAILABLE";
			case STATUS_SNAPSHOT_CONFLICT_MISSING: return "STATUS_SNAPSHOT_CONFLICT_MISSING";
			case STATUS_PARTICIPANT_NOT_CONNECTED: return "STATUS_PARTICIPANT_NOT_CONNECTED";
			case STATUS_REAL_TIME_ROOM_NOT_JOINED: return "STATUS_REAL_TIME_ROOM_NOT_JOINED";
			case STATUS_REAL_TIME_INACTIVE_ROOM: return "STATUS_REAL_TIME_INACTIVE_ROOM";
			// In this stub, codes outside the switch, such as STATUS_NETWORK_ERROR_NO_DATA or
			// STATUS_REAL_TIME_CONNECTION_FAILED, get CommonStatusCodes' name for that number,
			// unlike Play Games, which names each games status code.
			default: return CommonStatusCodes.getStatusCodeString(statusCode);
		}
	}
}
