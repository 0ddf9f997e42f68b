package com.uc.webview.export.internal.common;

import java.util.ArrayList;
import java.util.List;

/** The core's configuration, with the listeners registered on it. */
public class WebkitConfig {

    /** Something that follows the core's configuration. */
    public interface Listener {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public synchronized void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized List<Listener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
