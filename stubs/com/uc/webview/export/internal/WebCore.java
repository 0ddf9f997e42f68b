/*
 * Stand-in for the rendering core behind CDJsInjector.sCore: keeps the CD items and the location
 * listeners it is given. No engine.
 */
package com.uc.webview.export.internal;

import android.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

public class WebCore {

    public final List<String> coreCd = new ArrayList<>();
    public final List<LocationListener> listeners = new ArrayList<>();

    public void setCoreCD(int infoType, int operateType, String key, Object value) {
        coreCd.add("info_type=" + infoType + " operat_type=" + operateType + " key=" + key + " value=" + value);
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }
}
