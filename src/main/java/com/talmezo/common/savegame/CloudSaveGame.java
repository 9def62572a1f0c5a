/*
 * Keeps a player's game state in step with Play Games saved-game snapshots. After sign-in it loads
 * a main snapshot, or a backup snapshot if that fails, into an IPlayerDataAdapter. Save requests
 * write the adapter's state back, and a save copies it to the backup snapshot once the backup
 * interval has passed. Blocking snapshot calls run in AsyncTask background threads and their
 * results are handled in onPostExecute on the main thread. Volatile flags keep one save and one
 * load in flight at a time, and mAlreadyLoadedState holds saves back until a load has settled.
 * Snapshot conflicts are merged through the adapter, native code is told through
 * savedGameStatusChangeNATIVE, and save-time queries fill strings for polling.
 */
package com.talmezo.common.savegame;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots.CommitSnapshotResult;
import com.google.android.gms.games.snapshot.Snapshots.LoadSnapshotsResult;
import com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance per activity, but the data adapter and the save and load busy flags are static, so
 * every instance shares them.
 */
public class CloudSaveGame
{
    private static final String TAG = "CloudSaveGame";
    /**
     * Time units in milliseconds, so MINUTE is 60 * 1000 = 60000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    /**
     * Must be set before use: requestSaveToCloud and onSignInSucceeded do nothing while it is
     * null, and the read and write paths call it without a null check.
     */
    public static IPlayerDataAdapter mDataAdapter = null;
    /**
     * Names of the main and backup snapshots; each open passes true, so a missing snapshot is
     * created.
     */
    private String currentSaveName = "snapshotTemp";
    private String currentSaveNameBackup = "snapshotBACKUP";
    /**
     * While true, a failed save open shows no alert to the user.
     */
    static boolean alreadyReportedSyncError = false;
    /**
     * Request codes that are only compared inside selectSnapshotItem, where the load code makes
     * merged bytes go straight into the adapter.
     */
    private static final int RC_LOAD_SNAPSHOT = 9005;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    BaseGameActivity mAct;

    /**
     * Built with this instance so the JNI side can reach it.
     */
    public CloudSaveJNI mJNI = null;

    /**
     * Holds -1 before any load, 0 after a load succeeds or a conflict is merged, and a status code
     * after a failed load; skipped saves report it to analytics.
     */
    volatile int mLoadFailedLastReason = -1;  //Note: -2 means the last thing which happened was "sign out"
    /**
     * Only onSignOut clears it again, so a load settles it once per sign-in.
     */
    volatile boolean mAlreadyLoadedState = false; //true when we have either failed or succeeded loading state from cloud

    /**
     * Set when a load finds the client disconnected; the next save request clears it and retries
     * the load instead of saving.
     */
    volatile boolean mFailedBecauseNotConnected = false;
    /**
     * Marks a retried load so that its success is reported once to analytics and then cleared.
     */
    volatile boolean mTryingToReloadStateAfterConnFailure_forDebug = false;

    /**
     * Set by saveSnapshot and cleared when the save ends; when a backup is chained, it stays set
     * until the backup task finishes.
     */
    volatile static boolean mAlreadySavingStateToCloud = false; // <-- need to make sure we don't start a second save op.
    /**
     * Set by loadFromCloud and cleared at the end of the load task's onPostExecute.
     */
    volatile static boolean mLoadingStateFromCloud = false; // <-- need to make sure we don't start a second load op.
    volatile static boolean mIsManualLoad = false;

    /**
     * Created lazily on the main thread and reused; it is shown only for manual loads and
     * dismissed when a load finishes.
     */
    ProgressDialog mLoadingDialog = null;

    /**
     * With 10 here the backup gap is 10 * 60000 = 600000 ms.
     */
    public static long MINUTES_BETWEEN_BACKUPS = 10;
    /**
     * -1 means no backup yet or a forced one: -1 + 600000 is below any current time, so the next
     * main save chains a backup.
     */
    public volatile long mLastTimeDidBackup = -1;
    /**
     * Posts work to the main looper whichever thread calls loadFromCloud.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Formatted last-modified time of the main snapshot, written by setTime; it stays null until a
     * time query succeeds.
     */
    String mLastSaveTime;
    /**
     * Human-readable status text, written by loads and by save-time queries.
     */
    String mSaveTimeStatus;

    /**
     * While set, a second save-time query returns at once without touching the network.
     */
    volatile boolean requestingTime = false;

    /**
     * Out-parameter that selectSnapshotItem fills with the merged bytes when it resolves a
     * conflict.
     */
    class ProcessSnapshotResult
    {
        public boolean resolvedConflict = false;
        public byte[] resolvedData = null;
    }

    /**
     * The activity supplies both the Games API client and the context for dialogs and date
     * formats.
     */
    public CloudSaveGame(BaseGameActivity act)
    {
        mAct = act;
        mJNI = new CloudSaveJNI(this);
    }

    /**
     * Saves only once the cloud state is loaded; after a load failed for lack of connection it
     * retries the load instead, and otherwise the request is dropped.
     */
    public void requestSaveToCloud(boolean forcebackup)
    {
        // Resetting to -1 makes this save's completion chain a backup whatever the interval.
        if (forcebackup) //set this so the save will trigger a backup
        { mLastTimeDidBackup = -1; }

        if (mDataAdapter != null)
        {
            // Saving before the cloud state has been read would overwrite it with local data, so
            // this flag gates the save.
            if(mAlreadyLoadedState)
            {
               	saveSnapshot();
            }
            else if (mFailedBecauseNotConnected)
            {
                //we tried to load, but failed since we weren't connected,
                //so we try loading again...
                mFailedBecauseNotConnected = false;
                // Lets the load task report a later success as a recovery from the first failure.
                mTryingToReloadStateAfterConnFailure_forDebug = true;

                try
                { loadFromCloud(false); }
                catch (Exception exx)
                {
                    exx.printStackTrace();
                    KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","loadFromCloud2_failed", exx.getMessage(),1);
                }
            }
            else
            {
                // Neither loaded nor waiting on a reconnect, for example after sign-out (-2) or a
                // folder-unavailable load; the save is dropped and only the last failure reason is
                // reported.
                if(!mAlreadyLoadedState)
                { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","skipsaverequest_1", "" + mLoadFailedLastReason, 1); }
                else
                { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","skipsaverequest_2", "" + mLoadFailedLastReason, 1); }
            }
        }
    }

    /**
     * Loads only on the first sign-in after start or after onSignOut, because a settled load
     * leaves mAlreadyLoadedState true.
     */
    public void onSignInSucceeded()
    {
        if(!mAlreadyLoadedState && mDataAdapter != null)
        {
            try
            { loadFromCloud(false); }
            catch (Exception ex)
            {
                ex.printStackTrace();
                KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","loadFromCloud_failed", ex.getMessage(),1);
            }
        }
    }

    /**
     * Blocks saves until the next sign-in loads again, and -2 marks sign-out as the reason for
     * skipped saves.
     */
    public void onSignOut()
    {
        mLoadFailedLastReason = -2;
        mAlreadyLoadedState = false;
    }

    /**
     * Saves the current snapshot to the cloud.
     */
    void saveSnapshotImpl(final boolean isBackup, final byte[] dataOrNullToLoadFromDisk)
    {
        // The background step opens the main or backup snapshot with a blocking await.
        // onPostExecute writes and commits it, then may chain a backup. Null data means the
        // adapter's current state is read, and a backup receives the exact bytes written to main,
        // so the two match.
        AsyncTask<Void, Void, OpenSnapshotResult> task =
            new AsyncTask<Void,Void,OpenSnapshotResult>()
            {
                @Override
                protected OpenSnapshotResult doInBackground(Void... params)
                {
                    // Stays null if the open throws, and onPostExecute then writes nothing and
                    // only clears the busy flag.
                    OpenSnapshotResult res = null;

                    try
                    {
                        if (isBackup)
                        {
                            res = Games.Snapshots.open(mAct.getApiClient(), currentSaveNameBackup, true).await();
                        }
                        else
                        {
                            res = Games.Snapshots.open(mAct.getApiClient(), currentSaveName, true).await();
                        }
                    }
                    catch (Exception exx)
                    {
                        if(isBackup)
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "savefail_b", exx.getClass().getName() + "_" + exx.getMessage(), 1); }
                        else
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "savefail", exx.getClass().getName() + "_" + exx.getMessage(), 1); }
                        Log.e(TAG, "Failed to save snapshot to cloud!", exx);

                        if (!alreadyReportedSyncError)
                        { Common.alertInUIThread("Failed to save game state to cloud!"); }

                        mAlreadySavingStateToCloud = false;
                    }

                    return res;
                }

                @Override
                protected void onPostExecute(OpenSnapshotResult res)
                {
                    // When a backup is chained, the busy flag is left set for the backup task's
                    // own finally block to clear.
                    boolean doingBackup = false;

                    try
                    {
                        if (res != null)
                        {
                            ProcessSnapshotResult retVal = new ProcessSnapshotResult();
                            // Returns the snapshot for OK and for contents-unavailable. A conflict
                            // goes through selectSnapshotItem, which returns null, so after a
                            // merge nothing is written in this round.
                            Snapshot toWrite = processSnapshotOpenResult(RC_SAVE_SNAPSHOT, res, 0, isBackup, retVal);
                            long currentTime = System.currentTimeMillis();

                            if (toWrite != null)
                            {
                                // Returns the bytes it wrote, or null when the snapshot has no
                                // contents or writing throws; the open status is passed only for
                                // analytics.
                                byte[] data = writeSnapshot(toWrite, dataOrNullToLoadFromDisk,
                                        res.getStatus().getStatusCode());

                                // The backup time is stamped when the commit is issued, not when
                                // it is confirmed, because the commit completes asynchronously.
                                if (isBackup)
                                    { mLastTimeDidBackup = currentTime; }
                                else
                                {
                                    // start a backup save if enough time has passed since the last one
                                    if (data != null && !isBackup && (currentTime > (mLastTimeDidBackup + (MINUTES_BETWEEN_BACKUPS * MINUTE))))
                                    {
                                        // Starts a new AsyncTask from this main-thread callback
                                        // with the bytes already written, so the adapter is not
                                        // read twice.
                                        saveSnapshotImpl(true, data);
                                        doingBackup = true;
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (!doingBackup)
                        { mAlreadySavingStateToCloud = false; }
                    }
                }
            };

        task.execute();
    }

    /**
     * Entry point for cloud saves; the busy flag is checked and set on the caller's thread before
     * the task starts.
     */
    void saveSnapshot()
    {
        if (!mAlreadySavingStateToCloud)
        {
            mAlreadySavingStateToCloud = true;
            saveSnapshotImpl(false, null);
        }
    }

    /**
     * Blocks on await and must run off the main thread. It returns 1 when disconnected or when
     * anything throws, including readSavedGame; otherwise it returns the last open status, which
     * is OK only if a snapshot was read or a conflict merge produced one.
     */
    Integer loadFromCloudImpl(boolean loadBackup)
    {
        Integer resultToReturn = 1; //1 is the error code

        try
        {
            // No open is attempted while disconnected; the flag makes the next save request retry
            // the load.
            if (!mAct.getApiClient().isConnected())
            {
                mFailedBecauseNotConnected = true;
                String connectStatus = "notconn";

                if(mAct.getApiClient().isConnecting())
                { connectStatus = "conn"; }

                if(loadBackup)
                { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "notconnected_b", connectStatus, 1); }
                else
                { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "notconnected", connectStatus, 1); }
            }
            else
            {
                String useSavegameName = currentSaveName;

                if(loadBackup)
                { useSavegameName = currentSaveNameBackup; }

                OpenSnapshotResult res = null;
                res = Games.Snapshots.open(mAct.getApiClient(), useSavegameName, true).await();
                int status = res.getStatus().getStatusCode();
                Status gstat = res.getStatus();

                // A cancelled open while disconnected ends the load for a retry, but while
                // connected the status is still evaluated below.
                if(gstat.isCanceled())
                {
                    String bakStr = "";

                    if(loadBackup)
                    { bakStr = "_b"; }

                    if (!mAct.getApiClient().isConnected())
                    {
                        KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_canceled_nc" + bakStr, Integer.toString(status), 1);
                        mFailedBecauseNotConnected = true;
                        return resultToReturn;
                    }
                    else
                    { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_canceled_c" + bakStr, Integer.toString(status), 1); }
                }

                Snapshot snap = null;

                //might be NULL
                if (status == GamesStatusCodes.STATUS_OK)
                {
                    snap = res.getSnapshot();
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
                {
                    // Merges through the adapter and, for a load, applies the merged bytes. It
                    // returns null, so the status stays CONFLICT, which onPostExecute does not
                    // treat as an error. The load is marked done even if the original bytes could
                    // not be read.
                    snap = resolveConflict(RC_LOAD_SNAPSHOT, res, 0, false, null);
                    mAlreadyLoadedState = true;
                    mLoadFailedLastReason = 0;

                    if (snap != null)
                    { status = GamesStatusCodes.STATUS_OK; }                    // the conflict was resolved
                    else
                    { Log.w(TAG, "Conflict was not resolved automatically"); }
                }
                else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
                {
                    try
                    {
                        int preStat = Integer.MIN_VALUE;
                        // For contents-unavailable, the snapshot list is reloaded with a forced
                        // server refresh. Only if that returns OK is the snapshot opened once
                        // more, and the new status replaces the old one. If the reload fails or
                        // throws, the status stays contents-unavailable.
                        LoadSnapshotsResult snaps = Games.Snapshots.load(mAct.getApiClient(), true).await();
                        preStat = snaps.getStatus().getStatusCode();
                        if(loadBackup)
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_retry_newb", Integer.toString(preStat), 1); }
                        else
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_retry_newa", Integer.toString(preStat), 1); }

                        if(preStat == GamesStatusCodes.STATUS_OK)
                        {
                            res = Games.Snapshots.open(mAct.getApiClient(), useSavegameName, true).await();
                            status = res.getStatus().getStatusCode();

                            //might be NULL
                            if (status == GamesStatusCodes.STATUS_OK)
                            {
                                snap = res.getSnapshot();
                            }
                            else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
                            {
                                snap = resolveConflict(RC_LOAD_SNAPSHOT, res, 0, false, null);
                                mAlreadyLoadedState = true;
                                mLoadFailedLastReason = 0;

                                if (snap != null)
                                { status = GamesStatusCodes.STATUS_OK; }                    // the conflict was resolved
                            }
                        }
                    }
                    catch (Exception excc)
                    {
                        excc.printStackTrace();
                        if(loadBackup)
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_b", Integer.toString(status), 1); }
                        else
                        { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax", Integer.toString(status), 1); }
                    }
                }
                else
                {
                    if(loadBackup)
                    { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail_b", Integer.toString(status), 1); }
                    else
                    { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail", Integer.toString(status), 1); }

                    Log.e(TAG, "Error while loading: " + status);
                }

                // readSavedGame sets the loaded flag; if it throws, the catch below leaves the
                // result at 1.
                if (snap != null)
                { readSavedGame(snap, useSavegameName); }

                resultToReturn = status;
            }
        }
        catch (Exception exx)
        {
            if(loadBackup)
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail2_b", exx.getClass().getName() + "_" + exx.getMessage(), 1); }
            else
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail2", exx.getClass().getName() + "_" + exx.getMessage(), 1); }

            // isConnected is checked in its own try so that a second failure cannot escape the
            // handler.
            try
            {
                if (!mAct.getApiClient().isConnected())
                { mFailedBecauseNotConnected = true; }
            }
            catch (Exception xy)
            { }

            Log.e(TAG, "Error occured during load from cloud.", exx);
        }

        return resultToReturn;
    }

    /**
     * Tries the main snapshot and then the backup on the same background thread. The main status
     * is returned unless the backup load succeeded.
     */
    void createLoadFromCloudAsyncTaskAndRunIt()
    {
        AsyncTask<Void, Void, Integer> task =
            new AsyncTask<Void, Void, Integer>()
            {
                @Override
                protected Integer doInBackground(Void... params)
                {
                    int status = loadFromCloudImpl(false);

                    // Fallback depends on the loaded flag, not the status, so a merged conflict
                    // (status CONFLICT, flag set) does not fall back to the backup.
                    if(!mAlreadyLoadedState)
                    {
                        mSaveTimeStatus = "failed, trying backup";
                        Integer bakStat = loadFromCloudImpl(true);

                        if(mAlreadyLoadedState)
                        {
                            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadOK_FROM_BACKUP", "", 1);
                            status = bakStat;
                        }
                        else
                        { mSaveTimeStatus = "failed to load."; }
                    }

                    if(mAlreadyLoadedState)
                    {
                        if(mTryingToReloadStateAfterConnFailure_forDebug)
                        {
                            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadOK_AFTER_INITIAL_FAILURE", "", 1);
                            mTryingToReloadStateAfterConnFailure_forDebug = false;
                        }
                    }

                    Log.d(TAG, "Load from cloud task complete!");
                    return status;
                }

                @Override
                protected void onPostExecute(Integer status)
                {
                    // Runs on the main thread: it turns the status into mSaveTimeStatus, settles
                    // mAlreadyLoadedState for some errors, and shows a toast.
                    Log.i(TAG, "Snapshot loaded: " + status);

                    // No saved game counts as loaded, so later save requests may write the local
                    // state.
                    if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
                    {
                        mSaveTimeStatus = "Error: No saved game available.";
                        mAlreadyLoadedState = true;
                        mLoadFailedLastReason = 0;
                        KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "snapshot_notfound", 1);
                        Log.i(TAG, "Error: Snapshot not found");
                        Common.makeToast("Error: Snapshot not found");
                    }
                    else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
                    {
                        // Also counts as loaded, so saves go ahead even though the cloud contents
                        // were not read.
                        mSaveTimeStatus = "Error: Saved games unavailable.";
                        mAlreadyLoadedState = true;
                        mLoadFailedLastReason = GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
                        KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "contents_unavail", 1);
                        Log.i(TAG, "Error: Snapshot contents unavailable");
                        Common.makeToast("Error: Snapshot contents unavailable");
                    }
                    else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE)
                    {
                        mSaveTimeStatus = "Error: Saved games folder unavailable.";
                        //mAlreadyLoadedState is left unchanged here
                        mLoadFailedLastReason = GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE;
                        KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "folder_unavail", 1);
                        Log.i(TAG, "Error: Snapshot folder unavailable");
                        Common.makeToast("Error: Snapshot folder unavailable.");
                    }
                    else if (status != GamesStatusCodes.STATUS_OK && status != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
                    {
                        // Example: a disconnected load returns 1, giving "Error: Unknown error,
                        // code: 1" and an analytics label beginning "other_1_". The loaded flag
                        // stays false because mFailedBecauseNotConnected is set.
                        if (status == 16)
                        { mSaveTimeStatus = "Error: Connection problem, please retry."; }
                        else
                        { mSaveTimeStatus = "Error: Unknown error, code: " + status; }

                        // A load that failed for lack of a connection is retried by the next save
                        // request or sign-in, so it does not count as loaded.
                        if (!mFailedBecauseNotConnected)
                        { mAlreadyLoadedState = true; }
                        String eStr = "other_" + status + "_";
                        mLoadFailedLastReason = status;

                        // getStatusString is guarded so that an unknown code still sends the bare
                        // label.
                        try
                        { eStr = eStr + GamesStatusCodes.getStatusString(status); }
                        catch (Exception ex2)
                        { }

                        KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", eStr, 1);

                        Log.i(TAG, "Error: loading cloudsave.");
                        Common.makeToast("Error: Could not load Snapshot from cloud.");
                    }
                    else if (status == GamesStatusCodes.STATUS_OK)
                    { mSaveTimeStatus  = "ok"; }

                    // A dialog that was created but never shown is kept for reuse rather than
                    // dismissed.
                    if(mLoadingDialog != null && mLoadingDialog.isShowing())
                    {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }

                    // done loading.
                    mLoadingStateFromCloud = false;
                }
            };

        task.execute();
    }

    /**
     * Returns at once while a load is in flight. The busy flag is set before the post, so a second
     * call made before the task starts is dropped too.
     */
    void loadFromCloud(final boolean isManualLoad)
    {
        Log.d(TAG, "Loading snapshot from cloud!");

        if (!mLoadingStateFromCloud)
        {
            mLoadingStateFromCloud = true;
            mIsManualLoad = isManualLoad;

            // The dialog and the task are created on the main looper, as a dialog needs and as
            // AsyncTask requires on older Android, whichever thread called this.
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cancelling the dialog only hides it and does not stop the load task.
                    if(mLoadingDialog == null)
                    {
                        mLoadingDialog = new ProgressDialog(mAct);
                        mLoadingDialog.setCancelable(true);
                    }

                    if (isManualLoad)
                    { mLoadingDialog.show(); }

                    createLoadFromCloudAsyncTaskAndRunIt();
                }
            });
        }
    }

    /**
     * Reads the saved game data and initializes state accordingly.
     * It is assumed that the savedGame metadata is open at this point.
     */
    private void readSavedGame(Snapshot snapshot, String saveName) throws IOException
    {
        byte[] buffer = null;
        // readFully may throw IOException, which propagates to loadFromCloudImpl's catch, so the
        // adapter and flags stay unchanged.
        buffer = snapshot.getSnapshotContents().readFully();
        Log.d(TAG, "CLOUDSAVE Reading " + buffer.length + " bytes from snapshot, trying to save to settings... ");
        Games.Snapshots.open(mAct.getApiClient(),saveName , true).await();
        // The adapter gets the bytes before the flags change, and native code is notified
        // afterwards with 1 on this background thread.
        mDataAdapter.setGameState(buffer);
        mAlreadyLoadedState = true;
        mLoadFailedLastReason = 0;
        savedGameStatusChangeNATIVE(1); //notify call
    }

    /**
     * Writes the bytes into the snapshot and starts an asynchronous commit. It returns before the
     * commit result arrives, so a failed commit changes no flags and only shows up in analytics.
     */
    private byte[] writeSnapshot(Snapshot snapshot, byte[] cache, final int resultCode)
    {
        byte[] output = null;

        try
        {
            // Null cache means the current state is read from the adapter; the returned array is
            // the one written.
            if (cache == null)
            { cache = mDataAdapter.getGameState(); }

            SnapshotContents conts = snapshot.getSnapshotContents();

            if(conts == null)
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","commitsnapfail_null", "code_" + resultCode, 1); }
            else
            {
                conts.writeBytes(cache);
                Log.d(TAG, "CLOUDSAVE Wrote " + cache.length + " bytes to snapshot, trying to commit... ");
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
                // The change description records the local time of the write, and commitAndClose
                // also closes the snapshot.
                PendingResult<CommitSnapshotResult> pendingRes = Games.Snapshots.commitAndClose(mAct.getApiClient(), snapshot, metadataChange);

                pendingRes.setResultCallback(new ResultCallback<CommitSnapshotResult>()
                {
                    @Override
                    public void onResult(CommitSnapshotResult commitResult)
                    {
                        if (commitResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
                        {
                            Log.d(TAG, "CLOUDSAVE CommitOnResult OK: " + commitResult.getStatus() + ", new desc: " +
                                commitResult.getSnapshotMetadata().getDescription());

                            // Any other resultCode means the open did not return OK, for example
                            // contents unavailable. These commits are counted so such saves can be
                            // seen to succeed.
                            if(resultCode != GamesStatusCodes.STATUS_OK)
                            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","commitsnapok", "code_" + resultCode, 1); }
                        }
                        else
                        {
                            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","commitsnapfail", "_" + commitResult.getStatus(), 1);
                            Log.d(TAG, "CLOUDSAVE CommitOnResult Error: " + commitResult.getStatus());
                        }
                    }
                });

                Log.i(TAG, snapshot.toString());
                output = cache;
            }
        }
        catch (Exception excc)
        {
            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","writesnapfail", Integer.toString(resultCode) +
                "_" + excc.getClass().getName() + "_" + excc.getMessage(), 1);

            Log.d(TAG, "CLOUDSAVE writeSnapshot failed", excc);
        }

        return output;
    }

    /**
     * OK and contents-unavailable both yield the opened snapshot for writing. A conflict is merged
     * and yields null; any other status yields null as well.
     */
    Snapshot processSnapshotOpenResult(int requestCode, OpenSnapshotResult res, int retryCount, boolean isBackup, ProcessSnapshotResult retval)
    {
        int status = res.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);

        return status == GamesStatusCodes.STATUS_OK ? res.getSnapshot() :
               status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE ? res.getSnapshot() :
               status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT ? resolveConflict(requestCode, res, retryCount + 1, isBackup, retval) : null;
    }

    /**
     * Takes both versions and the conflict id from the open result and passes them on for merging.
     */
    private Snapshot resolveConflict(int requestCode, OpenSnapshotResult res, int retryCnt, boolean isBackup, ProcessSnapshotResult retval)
    {
        Snapshot snap = res.getSnapshot();
        Snapshot conflictSnap = res.getConflictingSnapshot();
        return selectSnapshotItem(requestCode, snap, conflictSnap, res.getConflictId(), retryCnt, isBackup, retval);
    }

    /**
     * Both paths return null, so a caller gets no snapshot back from here. The adapter's merged
     * bytes resolve the conflict; a load hands them to the adapter before native code is told.
     */
    private Snapshot selectSnapshotItem(final int requestCode, Snapshot original,
        Snapshot conflicting, String conflictId, int retryCnt, final boolean isBackup, ProcessSnapshotResult retval)
    {
        Log.i(TAG, "CLOUDSAVE resolving snapshot conflict, id: " + conflictId);

        byte[] origSnapshotBytes = null;
        byte[] conflictSnapshotBytes = null;

        // Each version is read in its own try, so a failed read of one leaves the other's bytes
        // usable.
        SnapshotContents origConts = null;
        try
        {
            if (original != null)
            { origConts = original.getSnapshotContents(); }

            if (origConts != null)
            { origSnapshotBytes = origConts.readFully(); }
        }
        catch (Exception excc)
        {
            if(isBackup)
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","resolv_confl_fail1_b", excc.getClass().getName() + "_" + excc.getMessage(), 1); }
            else
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","resolv_confl_fail1", excc.getClass().getName() + "_" + excc.getMessage(), 1); }

            Log.i(TAG, "CLOUDSAVE conflict fail 1, id: " + conflictId + ", origSnapshot could not be readFully: ", excc);
        }

        SnapshotContents conflictConts = null;
        try
        {
            if (conflicting != null)
            { conflictConts = conflicting.getSnapshotContents(); }

            // If the conflicting version cannot be read, the adapter is given null for it.
            if (conflictConts != null)
            { conflictSnapshotBytes = conflictConts.readFully(); }
        }
        catch (Exception excc)
        {
            if(isBackup)
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","resolv_confl_fail2_b", excc.getClass().getName() + "_" + excc.getMessage(), 1); }
            else
            { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","resolv_confl_fail2", excc.getClass().getName() + "_" + excc.getMessage(), 1); }

            Log.i(TAG, "CLOUDSAVE conflict fail 2, id: " + conflictId + ", conflictSnapshot could not be readFully: ", excc);
        }

        // use merge strategy from IPlayerDataAdapter
        if (origSnapshotBytes == null)
        { Log.i(TAG, "CLOUDSAVE origSnapshotBytes null, conflict resolve failed."); }
        else
        {
            // call IPlayerDataAdapter to merge our snapshot with remote.
            final byte[] finished = mDataAdapter.resolveConflict(origSnapshotBytes, conflictSnapshotBytes);

            if (retval != null)
            {
                // report the merged data to the caller
                retval.resolvedConflict = true;
                retval.resolvedData = finished;
            }

            // The merged bytes go into the original snapshot's contents, and that snapshot is the
            // one submitted to resolve the conflict.
            origConts.writeBytes(finished);

            // Only a load applies the merged bytes here; a save leaves the local state unchanged
            // and writes nothing in this round.
            if (requestCode == RC_LOAD_SNAPSHOT)
            { mDataAdapter.setGameState(finished); }

            // Resolves with the original snapshot, which now holds the merged bytes. The callback
            // runs later and only logs, so the native notification below fires before the
            // platform confirms.
            Games.Snapshots.resolveConflict(mAct.getApiClient(), conflictId, original).setResultCallback(new ResultCallback<OpenSnapshotResult>()
            {
                @Override
                public void onResult(OpenSnapshotResult result)
                {
                    if(isBackup)
                    { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","conflict_resolved_b", "", 1); }
                    else
                    { KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","conflict_resolved", "", 1); }

                    Log.i(TAG, "CLOUDSAVE resolveConflict ok, onResult status: " + result.getStatus().getStatusCode());
                }
            });

            // Runs on the load path's background thread, or on the main thread when reached from a
            // save.
            savedGameStatusChangeNATIVE(1); //notify call
            return null;
        }

        return null;
    }

    /**
     * Runs the query off the main thread; its result is delivered only through mLastSaveTime and
     * mSaveTimeStatus, since onPostExecute does nothing.
     */
    public void requestSaveTime()
    {
        AsyncTask<Void, Void, Integer> task =
                new AsyncTask<Void, Void, Integer>()
                {
                    @Override
                    protected Integer doInBackground(Void... params)
                    {
                        requestSaveTimeImpl();
                        return 1;
                    }

                    // when done
                    protected void onPostExecute(Integer status)
                    {
                    }
                };

        task.execute();
    }

    /**
     * Blocking query that opens the main snapshot to read its last-modified time. Early exits
     * leave a reason in mSaveTimeStatus, and the finally block resets requestingTime on every
     * exit, exceptions included.
     */
    public void requestSaveTimeImpl()
    {
        try
        {
            if (requestingTime)
                return;

            requestingTime = true;

            // Disconnected or busy states return early, so the query never opens the main snapshot
            // while a save or load is running.
            if (!mAct.getApiClient().isConnected())
            {
                mSaveTimeStatus = "not connected";

                if(mAct.getApiClient().isConnecting())
                { mSaveTimeStatus = "connecting..."; }

                return;
            }
            else if (mAlreadySavingStateToCloud)
            {
                mSaveTimeStatus = "busy: saving";
                return;
            }
            else if (mLoadingStateFromCloud)
            {
                mSaveTimeStatus = "busy: loading";
                return;
            }

            String useSavegameName = currentSaveName;
            OpenSnapshotResult res = null;
            // Only the main snapshot is queried, never the backup.
            res = Games.Snapshots.open(mAct.getApiClient(),useSavegameName , true).await();
            int status = res.getStatus().getStatusCode();
            Status gstat = res.getStatus();

            if(gstat.isCanceled())
            {
                if (!mAct.getApiClient().isConnected())
                {
                    mSaveTimeStatus = "notconnected";
                    return;
                }
                else
                {
                    mSaveTimeStatus = "canceled";
                    return;
                }
            }

            Snapshot snap = null;
            // Only an OK open updates the time; every other outcome keeps the previous
            // mLastSaveTime and sets a status text.
            if (status == GamesStatusCodes.STATUS_OK)
            {
                snap = res.getSnapshot();
                setTime(snap);
            }
            else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
            {
                mSaveTimeStatus = "conflict in cloudsave";
                return;
            }
            else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
            {
                mSaveTimeStatus = "snapshot unavailable";
                return;
            }
            else
            {
                mSaveTimeStatus = "error " + status;
                return;
            }
        }
        catch (Exception exx)
        {
            exx.printStackTrace();
            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","querytime_fail", exx.getClass().getName() + "_" + exx.getMessage(), 1);
            mSaveTimeStatus = "error";
            return;
        }
        finally
        {
            requestingTime = false;
        }
    }

    /**
     * Returns the last formatted time, or null if no query has succeeded yet; call requestSaveTime
     * first and poll this.
     */
    public String tryGetSaveTime()
    {
        return mLastSaveTime;
    }

    /**
     * Formats the last-modified timestamp with the device's medium date format and time format,
     * joined by a space. On failure, mLastSaveTime gets an error text and mSaveTimeStatus is left
     * as it was.
     */
    private void setTime(Snapshot snap)
    {
        try
        {
            Date d = new Date(snap.getMetadata().getLastModifiedTimestamp());
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(mAct);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mAct);
            String dat = dateFormat.format(d);
            String tim = timeFormat.format(d);
            mLastSaveTime = dat + " " + tim;
            mSaveTimeStatus = "ok";
        }
        catch (Exception exx)
        {
            mLastSaveTime = "error formatting";
            exx.printStackTrace();
            KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2","setTime_fail", exx.getClass().getName() + "_" + exx.getMessage(), 1);
        }
    }

    /**
     * Implemented in a native library and called with 1 after loaded or merged data is applied. A
     * call throws UnsatisfiedLinkError if no loaded library provides it.
     */
    public native void savedGameStatusChangeNATIVE(int status);
}
