/*
 * Hands a page's QR scan request to the rest of the app over EventBus, with optional top and
 * bottom prompt texts.
 */
package com.amap.insight.jsbridge;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.util.Log;

import com.amap.insight.event.QRCodeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCode extends BaseJSBridge {

    final String ACTION_SCAN = "scan";


    @Override
    public boolean execute(final String action, final String params, final WVCallBackContext callback) {
        Log.e("bridge", "===>>  QRCode  execute  " + action + " ; params is " + params);
        if (ACTION_SCAN.equals(action)) {
            doHandler(params, callback);
            return true;
        }
        return false;
    }

    /**
     * Missing prompt keys stay null. The callback travels inside the QRCodeEvent and is not
     * answered here on success, so any success reply has to come from the event's handler; this
     * method answers only malformed JSON, with error.
     */
    private void doHandler(final String params, final WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            String topInfoText = null;
            if (jParams.has("topInfoText")) {
                topInfoText = jParams.getString("topInfoText");
            }
            String bottomInfoText = null;
            if (jParams.has("bottomInfoText")) {
                bottomInfoText = jParams.getString("bottomInfoText");
            }
            EventBus.getDefault().post(new QRCodeEvent(topInfoText, bottomInfoText, callback));
        } catch (JSONException e) {
            callback.error();
        }
    }
}
