package com.uc.webview.export.internal.setup;

import java.util.HashMap;
import java.util.Map;

/**
 * A step of the SDK's setup: its caller fills the options (e.g. "CONTEXT"), then runs it.
 */
public abstract class SetupTask<A extends SetupTask, B extends SetupTask> implements Runnable {

    protected final Map<String, Object> options = new HashMap<>();

    @SuppressWarnings("unchecked")
    public A setup(String key, Object value) {
        options.put(key, value);
        return (A) this;
    }
}
