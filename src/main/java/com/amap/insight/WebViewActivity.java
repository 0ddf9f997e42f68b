package com.amap.insight;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.amap.insight.event.InAppBrowserEvent;
import com.amap.insight.view.CustomActionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A window: a CustomActionBar over a WebView on the "url" extra (the main page without it). A
 * window opened by InAppBrowser is registered under its "windowId" and receives the messages
 * posted to that id.
 */
public class WebViewActivity extends BaseActivity {

    public static final String MAIN_PAGE = "file:///android_asset/www/index.html";

    private String windowId;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        CustomActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        String background = getIntent().getStringExtra("actionbar_backgroundColor");
        if (!TextUtils.isEmpty(background)) {
            actionBar.setActionBarBackGroundColor(Color.parseColor(background));
        }
        String foreground = getIntent().getStringExtra("actionbar_foregroundColor");
        if (!TextUtils.isEmpty(foreground)) {
            actionBar.setTitleColor(Color.parseColor(foreground));
        }
        actionBar.setBackListener(new CustomActionBar.BackListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onCloseClick() {
                finish();
            }
        });

        windowId = getIntent().getStringExtra("windowId");
        if (windowId != null) {
            register(windowId);
        }
        EventBus.getDefault().register(this);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url != null ? url : MAIN_PAGE);
    }

    public String getWindowId() {
        return windowId;
    }

    /** Back goes back in the page, or closes the window. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /** A message for this window reaches its page as a "message" event. */
    @Subscribe
    public void onInAppBrowserEvent(InAppBrowserEvent event) {
        if (windowId != null && windowId.equals(event.getTarget())) {
            webView.evaluateJavascript("window.dispatchEvent(new MessageEvent('message', {data: "
                    + JSONObject.quote(event.getData()) + "}));", null);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
