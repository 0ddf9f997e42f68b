package com.amap.insight;

import android.app.Activity;

/**
 * A window that can be found in AppApplication's registry under its key, from the time it
 * registers until it is removed or destroyed.
 */
public class BaseActivity extends Activity {

    private String registryKey;

    protected void register(String key) {
        registryKey = key;
        ((AppApplication) getApplication()).addActivity(key, this);
    }

    public Activity findActivity(String key) {
        return ((AppApplication) getApplication()).findActivity(key);
    }

    public void removeActivity(String key) {
        ((AppApplication) getApplication()).removeActivity(key);
    }

    @Override
    protected void onDestroy() {
        if (registryKey != null) {
            ((AppApplication) getApplication()).removeActivity(registryKey, this);
        }
        super.onDestroy();
    }
}
