/*
 * Receives analytics calls from a web page through the WindVane bridge and forwards them to
 * MobclickAgent. execute stores the action name in a field and passes the raw JSON to doHandler.
 * doHandler reads eventId and counter and answers the callback with an empty success. It then
 * reports a plain event, an event carrying every parameter as attributes, or a counted event.
 */
package com.amap.insight.jsbridge;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics extends BaseJSBridge {

    final String ACTION_CLICK = "clickEvent";
    final String ACTION_PARAMS = "paramsEvent";
    final String ACTION_COUNTER = "counterEvent";

    private String actionMethod;

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {

        // Stored before dispatch because doHandler picks the report type from this field rather
        // than from a parameter.
        this.actionMethod = action;

        if (ACTION_CLICK.equals(action) || ACTION_PARAMS.equals(action) || ACTION_COUNTER.equals(action)) {

            doHandler(params, callback);
            return true;
        }

        return false;

    }

    private void doHandler(String paramStr, WVCallBackContext callback) {
        JSONObject param;
        try {
            param = new JSONObject(paramStr);
            String eventId = null;
            int counter = 0;
            if (param.has("eventId")) {
                eventId = param.getString("eventId");
            }

            if (param.has("counter")) {
                counter = param.getInt("counter");
            }

            if (TextUtils.isEmpty(actionMethod)) {
                callback.error("Analytics failed");
            } else {
                WVResult result = new WVResult();
                // 事件统计分析结果一般无返回值
                callback.success(result);
                // The attribute map holds every key of the input, so eventId and counter are sent
                // as attributes too.
                com.alibaba.fastjson.JSONObject eventObj = JSON.parseObject(paramStr);
                if (ACTION_CLICK.equals(actionMethod)) {
                    MobclickAgent.onEvent(mContext, eventId);
                } else if (ACTION_PARAMS.equals(actionMethod) && !TextUtils.isEmpty(paramStr)) {
                    MobclickAgent.onEvent(mContext, eventId, (Map) eventObj);
                } else if (ACTION_COUNTER.equals(actionMethod) && counter != 0) {
                    MobclickAgent.onEventValue(mContext, eventId, (Map) eventObj, counter);
                }
            }
        } catch (JSONException e) {

            // Malformed JSON, or a counter that is not numeric, ends here with a bare error.
            callback.error();
        }

    }
}
