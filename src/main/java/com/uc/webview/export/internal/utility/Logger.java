/*
 * Passes each message to the Android log at info level under tag.
 */
package com.uc.webview.export.internal.utility;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
