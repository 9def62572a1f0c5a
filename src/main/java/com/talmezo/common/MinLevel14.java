/*
 * Wraps API level 14 calls for the app's window: touchscreen and television detection, and holding
 * the system bars in low-profile mode. keepUIFlagLowProfileOn registers a listener that asks the
 * shared Common instance to reapply the flag after any system visibility change, and
 * setUIFlagLowProfile applies the flag itself. Failures are caught, so callers get a default value
 * instead of an exception.
 */
package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;

@TargetApi(14)
public class MinLevel14 {

    /**
     * If the feature query throws, this returns true, so a failed check treats the device as
     * touch-capable.
     */
    public static boolean hasTouchscreen(Activity mainAct) {
        try {
            return mainAct.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns false for a null activity and when the UI mode service lookup or query throws.
     */
    public static boolean isTV(Activity mainAct) {
        boolean isTV = false;

        if (mainAct != null) {
            try {
                UiModeManager uiModeManager = (UiModeManager) mainAct.getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    isTV = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isTV;
    }

    public static void keepUIFlagLowProfileOn(Activity act)  {
        View decorView = act.getWindow().getDecorView();
        // Replaces any listener already set on the decor view; when Common.gCommonInstance is null
        // the change is ignored and the flag is not restored.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (Common.gCommonInstance != null) {
                            Common.gCommonInstance.restoreUILowFlagDelayed();
                        }
                    }
                });
    }

    public static void setUIFlagLowProfile(View view) {
        try {
            // A null view falls back to the base activity's decor view; if that activity is also
            // null nothing is changed.
            if (view == null) {
                if (Common.mBaseActivity == null)
                    return;
                view = Common.mBaseActivity.getWindow().getDecorView();
            }

            // Passing only the low-profile flag replaces every other system UI flag set earlier on
            // this view.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
