package com.amap.insight.event;

/**
 * Posted by InAppBrowser for the window whose windowId is target.
 */
public class InAppBrowserEvent {

    private final String target;
    private final String action;
    private final String data;

    public InAppBrowserEvent(String target, String action, String data) {
        this.target = target;
        this.action = action;
        this.data = data;
    }

    public String getTarget() {
        return target;
    }

    public String getData() {
        return data;
    }
}
