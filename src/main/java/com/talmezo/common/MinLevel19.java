/*
 * Helpers for API level 19 windows: checking whether the platform enables translucent system bars,
 * and switching on sticky immersive mode. setImmersiveModeOn hides the navigation and status bars
 * and registers a listener that calls restoreTransparentBars on every visibility change.
 * restoreTransparentBars reapplies the same flags, but to Common.mBaseActivity's window, so the
 * bars are hidden again only when that is the window that changed.
 */
package com.talmezo.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.Window;

@TargetApi(19)
public class MinLevel19
{
    public static boolean areTranslucentBarsAvailable(Activity act) {
        try {
            // getIdentifier returns 0 when the framework has no such bool, which gives false here;
            // any exception also gives false.
            int id = act.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
            if (id != 0) {
                return act.getResources().getBoolean(id);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void setImmersiveModeOn(Activity act) {
        try {
            Window window = act.getWindow();

            // The LAYOUT_* flags lay content out as if the bars were hidden, so it does not shift
            // when they appear; IMMERSIVE_STICKY lets a swipe show the bars only for a short time.
            int newFlag = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility( newFlag );

            View decorView = window.getDecorView();
            // This replaces any other listener on the decor view, including the one set by
            // MinLevel14.keepUIFlagLowProfileOn.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    restoreTransparentBars();
                }
            });

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void restoreTransparentBars() {
        try {
            // If Common.mBaseActivity is null the exception is swallowed and the flags stay
            // unchanged.
            Window window = Common.mBaseActivity.getWindow();

            int newFlag = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            window.getDecorView().setSystemUiVisibility( newFlag );

            window.getDecorView().setSystemUiVisibility( newFlag );
        } catch (Exception exc) {
            // no need to print
        }
    }

}
