package com.uc.webview.export;

public final class Constants {

    /** This build's timing; preferences stored under another build's timing are stale. */
    public static final String BUILD_TIMING = "20260801000000";
}
