/*
 * Stand-in for the analytics SDK: records each event (id, attributes, counter) or page view in
 * memory and prints it. It sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** What was recorded, oldest first. */
    public static final List<String> RECORDED = new ArrayList<>();

    private static void record(String line) {
        RECORDED.add(line);
        System.out.println("analytics: " + line);
    }

    /** A click event. */
    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    /** An event with attributes. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event " + eventId + " " + attributes);
    }

    /** A counted event with attributes. */
    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int counter) {
        record("event " + eventId + " " + attributes + " counter " + counter);
    }

    /** A page view begins. */
    public static void onPageStart(String pageName) {
        record("pageBegin " + pageName);
    }

    /** A page view ends. */
    public static void onPageEnd(String pageName) {
        record("pageEnd " + pageName);
    }
}
