/*
 * Keeps three in-memory stores under one lock: counts raised by one, the last value per key, and
 * every report in arrival order.
 */
package com.uc.webview.export.internal.common;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's statistics: counts, values and failure reports, kept in memory. Nothing is sent.
 */
public final class StatReporter {

    public static final StatReporter INSTANCE = new StatReporter();

    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private final List<Pair<String, HashMap<String, String>>> reports = new ArrayList<>();

    public synchronized void addCount(String key) {
        Integer count = counts.get(key);
        // A first addCount on a key stores 1; a third makes it 3.
        counts.put(key, count == null ? 1 : count + 1);
    }

    public synchronized void addValue(String key, String value) {
        values.put(key, value);
    }

    public synchronized void report(Pair<String, HashMap<String, String>> report) {
        reports.add(report);
    }

    public synchronized int getCount(String key) {
        Integer count = counts.get(key);
        // A key never counted reads as 0.
        return count == null ? 0 : count;
    }
}
