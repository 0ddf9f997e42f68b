/*
 * Shows or hides the splash screen at the request of page script. show starts SplashActivity; hide
 * finishes the activity registered under SplashActivity.TAG and drops it from the registry.
 */
package com.amap.insight.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.util.Log;

import com.amap.insight.BaseActivity;
import com.amap.insight.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends BaseJSBridge {

    public static final String ACTION_SHOW = "show";
    public static final String ACTION_HIDE = "hide";

    /**
     * Neither action reads params or answers the callback. Both return true, and hide does so even
     * when no splash activity is found.
     */
    @Override
    public boolean execute(final String action, final String params, WVCallBackContext callback) {
        Log.e("bridge", "===>>   execute  " + action + " ; params is " + params);
        if (ACTION_SHOW.equals(action)) {

            Intent intent = new Intent(mContext, SplashActivity.class);
            intent.putExtra("tag", true);
            mContext.startActivity(intent);
            return true;
        }
        if (ACTION_HIDE.equals(action)) {
            // Needs mContext to be a BaseActivity. Removal from the registry happens only when the
            // activity was found and finished.
            Activity activity = ((BaseActivity) mContext).findActivity(SplashActivity.TAG);
            if (activity != null) {
                Log.e("bridge", "====>   execute   splash   finish");
                activity.finish();
                ((BaseActivity) mContext).removeActivity(SplashActivity.TAG);
            }
            return true;
        }
        return false;
    }

    private void doHandler(final String params, final WVCallBackContext callback) {
        try {
            // only checks that the params are valid JSON
            new JSONObject(params);
        } catch (JSONException e) {
            callback.error();
            return;
        }
        callback.success(new WVResult());
    }
}
