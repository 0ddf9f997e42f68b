package com.amap.insight;

import android.os.Bundle;

/**
 * The splash window that SplashScreen shows and hides, registered under TAG.
 */
public class SplashActivity extends BaseActivity {

    public static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        register(TAG);
    }
}
