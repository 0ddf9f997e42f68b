package com.amap.insight;

import android.app.Activity;
import android.app.Application;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.amap.insight.jsbridge.Analytics;
import com.amap.insight.jsbridge.InAppBrowser;
import com.amap.insight.jsbridge.PageViewAnalytics;
import com.amap.insight.jsbridge.QRCode;
import com.amap.insight.jsbridge.SplashScreen;
import com.amap.insight.jsbridge.StatusBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the bridge plugins with the web container and keeps the registry of open windows,
 * each under its key (a WebViewActivity's windowId, or SplashActivity.TAG).
 */
public class AppApplication extends Application {

    private final Map<String, Activity> activities = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        WVPluginManager.registerPlugin("Analytics", Analytics.class);
        WVPluginManager.registerPlugin("PageViewAnalytics", PageViewAnalytics.class);
        WVPluginManager.registerPlugin("InAppBrowser", InAppBrowser.class);
        WVPluginManager.registerPlugin("QRCode", QRCode.class);
        WVPluginManager.registerPlugin("SplashScreen", SplashScreen.class);
        WVPluginManager.registerPlugin("StatusBar", StatusBar.class);
    }

    public Activity findActivity(String key) {
        return activities.get(key);
    }

    public void addActivity(String key, Activity activity) {
        activities.put(key, activity);
    }

    /** Removes the window under key, if activity is the one registered there. */
    public void removeActivity(String key, Activity activity) {
        activities.remove(key, activity);
    }

    public void removeActivity(String key) {
        activities.remove(key);
    }
}
