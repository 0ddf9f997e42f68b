package com.uc.webview.export.internal;

import android.content.Context;

import com.uc.webview.export.internal.common.Settings;
import com.uc.webview.export.internal.common.WebkitConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JS injector, which keeps the scripts that CD hands in by res_id, and the values that the
 * SDK's setup hands to the CD module (public static fields that the setup sets).
 */
public final class CDJsInjector {

    public static CDJsInjector instance;
    public static WebCore sCore;
    public static ClassLoader classLoader;
    public static Context context;
    public static WebkitConfig webkitConfig;
    public static Settings settings;
    public static String paramCd;

    private final Map<String, HashMap<String, Object>> scripts = new LinkedHashMap<>();

    /**
     * 10015 the WebkitConfig, 10022 the Settings, 10047 the param CD text, 10051 the application
     * Context, 10052 whether a core is there; null for any other id.
     */
    public static Object invoke(int id, Object[] args) {
        switch (id) {
            case 10015:
                return webkitConfig;
            case 10022:
                return settings;
            case 10047:
                return paramCd;
            case 10051:
                return context;
            case 10052:
                return sCore != null;
            default:
                return null;
        }
    }

    public synchronized void update(String id, HashMap<String, Object> script) {
        scripts.put(id, script);
    }

    public synchronized void remove(String id) {
        scripts.remove(id);
    }

    public synchronized Map<String, HashMap<String, Object>> getScripts() {
        return new LinkedHashMap<>(scripts);
    }
}
