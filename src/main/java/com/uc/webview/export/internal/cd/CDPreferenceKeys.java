package com.uc.webview.export.internal.cd;

import java.util.HashMap;
import java.util.Map;

/** The CD keys that are stored in preferences, with the type each is stored as. */
public final class CDPreferenceKeys {

    public enum ValueType {
        BOOLEAN, STRING, UNDEFINED
    }

    public static final Map<String, ValueType> KEY_TYPES = new HashMap<>();

    static {
        KEY_TYPES.put("cd_switch", ValueType.BOOLEAN);
        KEY_TYPES.put("cd_timing", ValueType.STRING);
    }
}
