package com.talmezo.common.savegame;

/**
 * Static entry points through which the game's C++ reaches the cloud save. Each does nothing, or
 * answers null, until CloudSaveGame has been created.
 */
public class CloudSaveJNI
{
    private static CloudSaveGame mCloudSave = null;

    public CloudSaveJNI(CloudSaveGame cloudSave)
    {
        mCloudSave = cloudSave;
    }

    public static void requestSaveToCloud(boolean forceBackup)
    {
        if (mCloudSave != null)
        { mCloudSave.requestSaveToCloud(forceBackup); }
    }

    public static void loadFromCloudManually()
    {
        if (mCloudSave != null)
        { mCloudSave.loadFromCloud(true); }
    }

    /**
     * Starts the query in the background; tryGetSaveTime and getSaveTimeStatus give its answers.
     */
    public static void requestSaveTime()
    {
        if (mCloudSave != null)
        { mCloudSave.requestSaveTime(); }
    }

    public static String tryGetSaveTime()
    {
        return mCloudSave != null ? mCloudSave.tryGetSaveTime() : null;
    }

    public static String getSaveTimeStatus()
    {
        return mCloudSave != null ? mCloudSave.mSaveTimeStatus : null;
    }
}
