/*
 * Reads the device model and this package's version name and code, falling back to fixed values
 * ("1.42" and 42) when the package lookup throws. isDebugVersion returns a constant.
 */
package com.talmezo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionHack {

    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return "error in getting phone model";
        }
    }

    public static String getVersion(Context mainApp) {
        String versionName;

        try {
            PackageManager manager = mainApp.getPackageManager();
            // Flags 0 fetch only the basic package info; a lookup failure is caught below and
            // gives "1.42".
            PackageInfo info = manager.getPackageInfo(mainApp.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.42";
        }

        return versionName;
    }

    public static int getVersionCode(Context mainApp) {
        int versionCode;

        try {
            PackageManager manager = mainApp.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mainApp.getPackageName(), 0);
            // A lookup failure is caught below and gives 42.
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 42;
        }

        return versionCode;
    }

    public static boolean isDebugVersion() {
        // The result is true whatever the build type.
        return true;
    }
}
