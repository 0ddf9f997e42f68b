/*
 * A synchronized string map: setString replaces the value for a key, and getString returns null
 * for a key never set.
 */
package com.uc.webview.export.internal.common;

import java.util.HashMap;
import java.util.Map;

/** The core's string settings. */
public class Settings {

    private final Map<String, String> strings = new HashMap<>();

    public synchronized void setString(String key, String value) {
        strings.put(key, value);
    }

    public synchronized String getString(String key) {
        return strings.get(key);
    }
}
