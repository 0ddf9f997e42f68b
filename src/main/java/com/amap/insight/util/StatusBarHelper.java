package com.amap.insight.util;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarHelper {

    /** Shows or hides the status bar of the activity's window. */
    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
