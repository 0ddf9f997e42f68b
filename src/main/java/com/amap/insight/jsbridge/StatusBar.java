/*
 * Lets page script control the hosting activity's status bar: its visibility, whether content
 * draws under it, its background color and its icon style. execute maps each action name to a
 * handler. show and hide act at once, without reading params or answering the callback. The other
 * handlers parse params as JSON, apply changes through the private helpers, and answer success, or
 * error when parsing fails. Each change casts mContext to Activity, and the color helpers do
 * nothing on platforms older than their version checks.
 */
package com.amap.insight.jsbridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.insight.util.StatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBar extends BaseJSBridge {


    public static final String ACTION_SHOW = "show";
    public static final String ACTION_HIDE = "hide";
    public static final String ACTION_OVERLAYWEBVIEW = "overlayWebView";
    public static final String ACTION_BACKGROUNDCOLOR = "backgroundColor";
    public static final String ACTION_FOREGROUNDCOLOR = "foregroundColor";
    public static final String ACTION_COMPOSITE = "composite";

    /**
     * Returns false for an unknown action name. All six known names return true, whether or not
     * their handler succeeded.
     */
    @Override
    public boolean execute(final String action, final String params, final WVCallBackContext callback) {
        Log.e("bridge", "===>>   execute  " + action + " ; params is " + params);
        if (ACTION_SHOW.equals(action)) {
            actionShowStatusBar((Activity) mContext);
            return true;
        }
        if (ACTION_HIDE.equals(action)) {
            actionHideStatusBar((Activity) mContext);
            return true;
        }
        if (ACTION_OVERLAYWEBVIEW.equals(action)) {
            doHandlerOverlayWebView(params, callback);
            return true;
        }
        if (ACTION_BACKGROUNDCOLOR.equals(action)) {
            doHandlerBackgroundColor(params, callback);
            return true;
        }
        if (ACTION_FOREGROUNDCOLOR.equals(action)) {
            doHandlerForegroundColor(params, callback);
            return true;
        }
        if (ACTION_COMPOSITE.equals(action)) {
            doHandleComposite(params, callback);
            return true;
        }
        return false;
    }

    /**
     * Applies several settings at once, but only when foregroundColor is present; backgroundColor
     * is then required too, and if it is missing the call fails before anything is applied.
     * Without foregroundColor nothing changes, yet success is still sent. An invalid backgroundColor
     * answers an error.
     */
    private void doHandleComposite(final String params, final WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            if (jParams.has("foregroundColor")) {
                String value = jParams.getString("foregroundColor");
                String bgValue = jParams.getString("backgroundColor");
                // On API 23+ this also resets the background to white, so it runs before the
                // backgroundColor is applied.
                if (!TextUtils.isEmpty(value)) {
                    actionStatusBarTextColor((Activity) mContext, value);
                }
                if (!TextUtils.isEmpty(bgValue)) {
                    // A bad backgroundColor throws from Color.parseColor only after the text style
                    // and the white background are already applied. For example,
                    // {"foregroundColor":"light","backgroundColor":"#12"} sets light mode and then
                    // answers error.
                    actionStatusBarBackgroundColor((Activity) mContext, bgValue);
                }
                // show and overlayWebView are optional. A value present but not boolean (org.json
                // also accepts the strings "true" and "false") throws JSONException after the
                // colors were set.
                if (jParams.has("show")) {
                    boolean show = jParams.getBoolean("show");
                    if (show) {
                        actionShowStatusBar((Activity) mContext);
                    } else {
                        actionHideStatusBar((Activity) mContext);
                    }
                }
                if (jParams.has("overlayWebView")) {
                    boolean overlay = jParams.getBoolean("overlayWebView");
                    if (overlay) {
                        actionFloatStatusBar((Activity) mContext);
                    } else {
                        actionStatusBarTackUp((Activity) mContext);
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            callback.error();
            return;
        }
        WVResult mWVResult = new WVResult();
        callback.success(mWVResult);
    }

    /**
     * An empty value is skipped rather than parsed, and a missing value key still answers success
     * without changing anything.
     */
    private void doHandlerForegroundColor(final String params, final WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            if (jParams.has("value")) {
                String value = jParams.getString("value");
                if (!TextUtils.isEmpty(value)) {
                    actionStatusBarTextColor((Activity) mContext, value);
                }
            }
        } catch (JSONException e) {
            callback.error();
            return;
        }
        WVResult mWVResult = new WVResult();
        callback.success(mWVResult);
    }

    /**
     * value goes straight to Color.parseColor, which takes forms like "#RRGGBB" or "#AARRGGBB"; an
     * empty or other value, like malformed JSON, answers an error.
     */
    private void doHandlerBackgroundColor(final String params, final WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            if (jParams.has("value")) {
                String value = jParams.getString("value");
                // Below API 21 the value is never parsed, so even an invalid color answers success
                // there.
                actionStatusBarBackgroundColor((Activity) mContext, value);
            }
        } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
            callback.error();
            return;
        }
        WVResult mWVResult = new WVResult();
        callback.success(mWVResult);
    }

    /**
     * value must be a boolean. true lets content draw under the bar and false undoes it. Without
     * the key nothing changes, but success is still sent.
     */
    private void doHandlerOverlayWebView(final String params, final WVCallBackContext callback) {
        try {
            JSONObject jParams = new JSONObject(params);
            if (jParams.has("value")) {
                boolean value = jParams.getBoolean("value");
                if (value) {
                    actionFloatStatusBar((Activity) mContext);
                } else {
                    actionStatusBarTackUp((Activity) mContext);
                }
            }
        } catch (JSONException e) {
            callback.error();
            return;
        }
        WVResult mWVResult = new WVResult();
        callback.success(mWVResult);
    }

    /**
     * 显示透明statusbar
     *
     * @param activity
     */
    private void actionFloatStatusBar(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        // FLAG_TRANSLUCENT_STATUS lets the content extend under the status bar without hiding the
        // bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 收回透明statusbar
     *
     * @param activity
     */
    private void actionStatusBarTackUp(Activity activity) {
        // Undoes actionFloatStatusBar: FLAG_FULLSCREEN stays off and FLAG_TRANSLUCENT_STATUS is
        // removed, so content is laid out below the bar again.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 设置statusbar背景
     *
     * @param activity
     */
    private void actionStatusBarBackgroundColor(Activity activity, String value) {
        // Window.setStatusBarColor exists only from API 21, so on older platforms the call is
        // skipped and the value is never parsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.parseColor(value));
        }
    }

    /**
     * 设置statusbar文字颜色
     *
     * @param activity
     */
    private void actionStatusBarTextColor(Activity activity, String value) {
        // Below API 23 the whole method does nothing, including the white background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            //需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.white));
            //对于M版本以上，可以通过SYSTEM_UI_FLAG_LIGHT_STATUS_BAR来修改状态栏文字颜色
            // Only this flag changes: "light" sets it, any other value clears it.
            int flags = window.getDecorView().getSystemUiVisibility();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons suited to the white background set
            // above. Matching is exact and case-sensitive, so "Light" clears the flag.
            if (value.equals("light")) {
                window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Visibility is delegated to StatusBarHelper. These two are also used by the composite
     * handler's show key.
     */
    private void actionShowStatusBar(Activity activity) {
        StatusBarHelper.setStatusBarVisible(activity, true);
    }

    private void actionHideStatusBar(Activity activity) {
        StatusBarHelper.setStatusBarVisible(activity, false);
    }
}
