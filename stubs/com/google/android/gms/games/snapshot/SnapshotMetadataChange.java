// Stand-in for the change to a Play Games snapshot's metadata that a commit applies.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	final String mDescription;

	SnapshotMetadataChange(String description)
	{
		mDescription = description;
	}

	public static final class Builder
	{
		private String mDescription = null;

		public Builder setDescription(String description)
		{
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(mDescription);
		}
	}
}
