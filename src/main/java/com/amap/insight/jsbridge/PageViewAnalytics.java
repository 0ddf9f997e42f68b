/*
 * Starts or ends page-view tracking in MobclickAgent for a page name that a web page sends under
 * the pageName key of the JSON params.
 */
package com.amap.insight.jsbridge;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewAnalytics extends BaseJSBridge {

    final String ACTION_ONPAGEBEGIN = "onPageBegin";
    final String ACTION_ONPAGEEND = "onPageEnd";

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {

        try {
            JSONObject obj = new JSONObject(params);
            String pageName = null;
            if (obj.has("pageName")) {
                pageName = obj.getString("pageName");
            }

            // A missing or empty pageName sends an error and falls through to return false.
            if (TextUtils.isEmpty(pageName)) {
                callback.
                        error();

            } else {
                // Success is sent before the action is checked, so an unknown action with a valid
                // name is still acknowledged, yet the method returns false.
                WVResult response = new WVResult();
                // 埋点无返回值
                callback.success(response);


                if (ACTION_ONPAGEBEGIN.equals(action)) {

                    MobclickAgent.onPageStart(pageName);
                    return true;
                } else if (ACTION_ONPAGEEND.equals(action)) {
                    MobclickAgent.onPageEnd(pageName);
                    return true;
                }

            }
        } catch (JSONException e) {
            callback.error();
        }



        return false;
    }
}
