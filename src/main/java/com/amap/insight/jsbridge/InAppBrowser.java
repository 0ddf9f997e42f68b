/*
 * Lets page script open, close and message in-app browser windows. execute routes an action name
 * to one of three handlers, each of which parses params as a JSON object and answers through the
 * WindVane callback, with error on malformed JSON. Opening starts a WebViewActivity under a fresh
 * random window id and returns that id. Closing finishes an activity looked up by a target string.
 * Messaging posts an InAppBrowserEvent for a target on the default EventBus.
 */
package com.amap.insight.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;
import android.util.Log;

import com.amap.insight.AppApplication;
import com.amap.insight.BaseActivity;
import com.amap.insight.WebViewActivity;
import com.amap.insight.event.InAppBrowserEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBrowser extends BaseJSBridge {

    public static final String ACTION_OPEN = "open";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_POSTMESSAGE = "postMessage";

    /**
     * Returns true for the three known action names, whatever their handler then does, and false
     * for any other name.
     */
    @Override
    public boolean execute(final String action, final String params, WVCallBackContext callback) {
        Log.e("bridge", "===>>   execute  " + action + " ; params is " + params);
        if (ACTION_OPEN.equals(action)) {
            doOpenHandler(params, callback);
            return true;
        }
        if (ACTION_CLOSE.equals(action)) {
            doCloseHandler(params, callback);
            return true;
        }
        if (ACTION_POSTMESSAGE.equals(action)) {
            doMessageHandler(params, callback);
            return true;
        }
        return false;
    }

    /**
     * Only url decides whether anything happens. The other three keys are optional; the title is
     * always put as an extra, even when null, and the colors are added only when non-empty.
     */
    private void doOpenHandler(String params, WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            String url = null;
            String title = null;
            String backgroundColor = null;
            String foregroundColor = null;
            if (jParams.has("url")) {
                url = jParams.getString("url");
            }
            if (jParams.has("title")) {
                title = jParams.getString("title");
            }
            if (jParams.has("backgroundColor")) {
                backgroundColor = jParams.getString("backgroundColor");
            }
            if (jParams.has("foregroundColor")) {
                foregroundColor = jParams.getString("foregroundColor");
            }
            if (!TextUtils.isEmpty(url)) {
                // A new id for each open. It goes to the activity as the windowId extra and back
                // to the page in the result.
                String windowId = UUID.randomUUID().toString();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                if (!url.startsWith("http")) {
                    url = "file:///android_asset/www/" + url;
                }
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("windowId", windowId);
                if (!TextUtils.isEmpty(backgroundColor)) {
                    intent.putExtra("actionbar_backgroundColor", backgroundColor);
                }
                if (!TextUtils.isEmpty(foregroundColor)) {
                    intent.putExtra("actionbar_foregroundColor", foregroundColor);
                }
                mContext.startActivity(intent);

                WVResult mWVResult = new WVResult();
                mWVResult.addData("windowId", windowId);
                callback.success(mWVResult);
            }
        } catch (JSONException e) {
            callback.error();
        }
    }

    /**
     * target is required; if it is absent, getString throws and the page gets an error. The
     * activity is finished first, then removed from the registry under the same key, and that key
     * is echoed back as windowId.
     */
    private void doCloseHandler(String params, WVCallBackContext callback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String finish = jsonObject.getString("target");
            if (!TextUtils.isEmpty(finish)) {
                // Both casts assume mContext is a BaseActivity whose application is an
                // AppApplication; otherwise a ClassCastException is thrown.
                Activity activity = ((AppApplication) ((BaseActivity) mContext).getApplication()).findActivity(finish);
                if (activity != null) {
                    Log.e("bridge", "====>   execute   finish is " + finish);
                    activity.finish();
                    ((BaseActivity) mContext).removeActivity(finish);

                    WVResult mWVResult = new WVResult();
                    mWVResult.addData("windowId", finish);
                    callback.success(mWVResult);
                }
            }
        } catch (JSONException e) {
            callback.error();
        }
    }


    /**
     * Both target and an object-valued data are required; a missing key or a non-object data
     * answers error. data is re-serialized to a string for the event, and success echoes target as
     * windowId.
     */
    private void doMessageHandler(String params, WVCallBackContext callback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String target = jsonObject.getString("target");
            JSONObject data = jsonObject.getJSONObject("data");
            EventBus.getDefault().post(new InAppBrowserEvent(target, ACTION_POSTMESSAGE, data.toString()));

            WVResult mWVResult = new WVResult();
            mWVResult.addData("windowId", target);
            callback.success(mWVResult);
        } catch (JSONException e) {
            callback.error();
        }
    }

}
