// Stand-in for Play Games' Snapshots API: the server keeps each named snapshot's bytes and metadata in
// memory. An open hands out a copy to write to, and a commit stores it with the time of the change.
// Calls may come from any thread: await() has the answer, and result callbacks come on the main looper.
// Test hooks preload a snapshot and make the next opens of a name answer other statuses.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesPendingResult;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayDeque;
import java.util.HashMap;

public class Snapshots
{
	public static class OpenSnapshotResult implements Result
	{
		private final Status mStatus;
		private final Snapshot mSnapshot;
		private final Snapshot mConflictingSnapshot;
		private final String mConflictId;

		OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId)
		{
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
			mConflictingSnapshot = conflictingSnapshot;
			mConflictId = conflictId;
		}

		public Status getStatus()
		{
			return mStatus;
		}

		public Snapshot getSnapshot()
		{
			return mSnapshot;
		}

		public Snapshot getConflictingSnapshot()
		{
			return mConflictingSnapshot;
		}

		public String getConflictId()
		{
			return mConflictId;
		}
	}

	public static class LoadSnapshotsResult implements Result
	{
		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}
	}

	public static class CommitSnapshotResult implements Result
	{
		private final SnapshotMetadata mMetadata;

		CommitSnapshotResult(SnapshotMetadata metadata)
		{
			mMetadata = metadata;
		}

		public Status getStatus()
		{
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public SnapshotMetadata getSnapshotMetadata()
		{
			return mMetadata;
		}
	}

	/**
	 * A status that the next open of a name answers, with the other version for a conflict.
	 */
	static class Answer
	{
		final int mStatus;
		final byte[] mConflictingData;

		Answer(int status, byte[] conflictingData)
		{
			mStatus = status;
			mConflictingData = conflictingData;
		}
	}

	/**
	 * The stored snapshots' bytes and metadata, by name.
	 */
	public final HashMap<String, byte[]> mData = new HashMap<String, byte[]>();
	public final HashMap<String, SnapshotMetadata> mMetadata = new HashMap<String, SnapshotMetadata>();
	HashMap<String, ArrayDeque<Answer>> mAnswers = new HashMap<String, ArrayDeque<Answer>>();
	HashMap<String, String> mConflicts = new HashMap<String, String>();
	int mConflictCount = 0;

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound)
	{
		Games.checkConnected(client);
		Answer answer = mAnswers.containsKey(fileName) ? mAnswers.get(fileName).poll() : null;
		if (answer == null && createIfNotFound && !mData.containsKey(fileName))
		{
			store(fileName, new byte[0], null);
		}
		int status = answer != null ? answer.mStatus : mData.containsKey(fileName) ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
		SnapshotMetadata metadata = mMetadata.containsKey(fileName) ? mMetadata.get(fileName) : new SnapshotMetadata(fileName, null, 0);
		byte[] data = mData.containsKey(fileName) ? mData.get(fileName) : new byte[0];

		Snapshot snapshot = null;
		Snapshot conflicting = null;
		String conflictId = null;
		if (status == GamesStatusCodes.STATUS_OK || status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
		{
			snapshot = new Snapshot(metadata, new SnapshotContents(data));
		}
		else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
		{
			// The metadata is there, the bytes are not; the copy can still be written and committed.
			snapshot = new Snapshot(metadata, new SnapshotContents(new byte[0]));
		}
		if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
		{
			conflictId = "conflict_" + (++mConflictCount);
			mConflicts.put(conflictId, fileName);
			conflicting = new Snapshot(new SnapshotMetadata(fileName, null, System.currentTimeMillis()), new SnapshotContents(answer.mConflictingData));
		}
		return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(status, snapshot, conflicting, conflictId));
	}

	public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload)
	{
		Games.checkConnected(client);
		return new GamesPendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult());
	}

	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		Games.checkConnected(client);
		String description = metadataChange.mDescription != null ? metadataChange.mDescription : snapshot.getMetadata().getDescription();
		SnapshotMetadata stored = store(snapshot.getMetadata().mUniqueName, snapshot.getSnapshotContents().mData, description);
		return new GamesPendingResult<CommitSnapshotResult>(new CommitSnapshotResult(stored));
	}

	/**
	 * Ends a conflict by storing the chosen version.
	 */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		Games.checkConnected(client);
		String fileName = mConflicts.remove(conflictId);
		if (fileName == null)
		{
			return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null));
		}
		SnapshotMetadata stored = store(fileName, snapshot.getSnapshotContents().mData, snapshot.getMetadata().getDescription());
		return new GamesPendingResult<OpenSnapshotResult>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, new Snapshot(stored, new SnapshotContents(mData.get(fileName))), null, null));
	}

	/**
	 * Test hook: the server holds these bytes as the named snapshot, changed now.
	 */
	public synchronized void put(String fileName, byte[] data)
	{
		store(fileName, data, null);
	}

	/**
	 * Test hook: the next open of the named snapshot that no earlier answer covers answers this
	 * status; for a conflict, conflictingData is the other version.
	 */
	public synchronized void answerNextOpen(String fileName, int statusCode, byte[] conflictingData)
	{
		if (!mAnswers.containsKey(fileName))
		{
			mAnswers.put(fileName, new ArrayDeque<Answer>());
		}
		mAnswers.get(fileName).add(new Answer(statusCode, conflictingData));
	}

	private SnapshotMetadata store(String fileName, byte[] data, String description)
	{
		SnapshotMetadata metadata = new SnapshotMetadata(fileName, description, System.currentTimeMillis());
		mData.put(fileName, data.clone());
		mMetadata.put(fileName, metadata);
		return metadata;
	}
}
