// Stand-in for a Play Games snapshot's metadata: its name, description and last-modified time.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
	final String mUniqueName;
	private final String mDescription;
	private final long mLastModifiedTimestamp;

	SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp)
	{
		mUniqueName = uniqueName;
		mDescription = description;
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public long getLastModifiedTimestamp()
	{
		return mLastModifiedTimestamp;
	}
}
