/*
 * Carries a scan request's two caption texts and the page's callback from the QRCode plugin to the
 * window that handles it.
 */
package com.amap.insight.event;

import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * Posted by QRCode for a scan; whoever handles it answers the page's callback.
 */
public class QRCodeEvent {

    private final String topInfoText;
    private final String bottomInfoText;
    /**
     * WebViewActivity answers it once, with success or error, when the scan screen returns.
     */
    private final WVCallBackContext callback;

    public QRCodeEvent(String topInfoText, String bottomInfoText, WVCallBackContext callback) {
        this.topInfoText = topInfoText;
        this.bottomInfoText = bottomInfoText;
        this.callback = callback;
    }

    public String getTopInfoText() {
        return topInfoText;
    }

    public String getBottomInfoText() {
        return bottomInfoText;
    }

    public WVCallBackContext getCallback() {
        return callback;
    }
}
