package com.amap.insight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;
import android.webkit.WebView;

import com.amap.insight.event.InAppBrowserEvent;
import com.amap.insight.event.QRCodeEvent;
import com.amap.insight.view.CustomActionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A window: a CustomActionBar over a WebView on the "url" extra (the main page without it). A
 * window opened by InAppBrowser is registered under its "windowId" and receives the messages
 * posted to that id. The window in front handles a scan and answers its page's callback.
 */
public class WebViewActivity extends BaseActivity {

    public static final String MAIN_PAGE = "file:///android_asset/www/index.html";

    private static final int REQUEST_SCAN = 1;

    private String windowId;
    private WebView webView;
    private boolean inFront;
    private WVCallBackContext scanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        CustomActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        try {
            String background = getIntent().getStringExtra("actionbar_backgroundColor");
            if (!TextUtils.isEmpty(background)) {
                actionBar.setActionBarBackGroundColor(Color.parseColor(background));
            }
            String foreground = getIntent().getStringExtra("actionbar_foregroundColor");
            if (!TextUtils.isEmpty(foreground)) {
                actionBar.setTitleColor(Color.parseColor(foreground));
            }
        } catch (IllegalArgumentException e) {
            // An invalid colour, and the foreground after an invalid background, keep the bar's own.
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
    protected void onResume() {
        super.onResume();
        inFront = true;
    }

    @Override
    protected void onPause() {
        inFront = false;
        super.onPause();
    }

    /** Opens the scan screen; its result answers the page that asked. */
    @Subscribe
    public void onQRCodeEvent(QRCodeEvent event) {
        if (inFront) {
            scanCallback = event.getCallback();
            startActivityForResult(new Intent(this, ScanActivity.class)
                    .putExtra(ScanActivity.EXTRA_TOP_INFO, event.getTopInfoText())
                    .putExtra(ScanActivity.EXTRA_BOTTOM_INFO, event.getBottomInfoText()), REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && scanCallback != null) {
            WVCallBackContext callback = scanCallback;
            scanCallback = null;
            if (resultCode == RESULT_OK && data != null) {
                WVResult result = new WVResult();
                result.addData("result", data.getStringExtra(ScanActivity.EXTRA_RESULT));
                callback.success(result);
            } else {
                callback.error();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
