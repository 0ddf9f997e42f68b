/*
 * Tests the bridge plugins end to end. Each test starts from the launcher's main WebViewActivity,
 * sends calls from a window through WVPluginManager.call, and checks the answers, windows,
 * registry, WebView shadows or analytics records. Robolectric does not run what the app starts, so
 * a test pulls each started intent from shadowOf(app) and passes it to start. Every controller
 * built that way is destroyed after the test, and call resets the answers list each time.
 */
package com.amap.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's jobs, each started as a page's call through the container in a window. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Every controller built by start, main first, kept for teardown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Shared by call, which clears it first.
     */
    private final List<String> answers = new ArrayList<>();
    private Application app;
    private WebViewActivity main;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher must be a WebViewActivity, or this cast fails every test.
        main = (WebViewActivity) start(launch);
        // Drops anything recorded before the test body, so record counts cover only its own calls.
        MobclickAgent.RECORDED.clear();
    }

    @After
    public void destroyWindows() {
        for (ActivityController<?> controller : started) {
            // Destroying runs onDestroy, which unregisters each WebViewActivity from the default
            // EventBus, so events a later test posts do not reach this test's windows.
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The started intent's component names the activity class; an unknown class fails the
            // test.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so several windows can
            // be resumed at once.
            started.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return started.get(started.size() - 1).get();
    }

    /** The page of window makes a call; returns the last answer, or null for none. */
    private String call(Activity window, String plugin, String action, String params) {
        answers.clear();
        WVPluginManager.call(window, plugin, action, params, answers::add);
        // Null means the plugin gave no answer during the call, as for an open without url.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    private WebViewActivity open(String params) throws Exception {
        String answer = call(main, "InAppBrowser", "open", params);
        // The open call only queues the start; this starts the window it asked for.
        WebViewActivity window = (WebViewActivity) start(shadowOf(app).getNextStartedActivity());
        // The windowId answered to the page is the one the new window registered under.
        assertEquals(window.getWindowId(), new JSONObject(answer).getString("windowId"));
        return window;
    }

    private static String lastUrl(Activity window) {
        // The shadow keeps the last URL passed to loadUrl.
        return shadowOf((WebView) window.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static String lastScript(Activity window) {
        // Null while nothing was evaluated in that WebView.
        return shadowOf((WebView) window.findViewById(R.id.web_view)).getLastEvaluatedJavascript();
    }

    @Test
    public void launcherOpensMainPageWithAllPluginsRegistered() {
        // The launcher's intent has no url extra, so the window loads MAIN_PAGE.
        assertEquals(WebViewActivity.MAIN_PAGE, lastUrl(main));
        assertEquals("Hybrid App", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        for (String plugin : new String[]{"Analytics", "PageViewAnalytics", "InAppBrowser", "QRCode",
                "SplashScreen", "StatusBar"}) {
            // String.valueOf turns a missing answer into "null", so a plugin that ignores the
            // unknown action "none" passes; only an answer saying "no plugin" fails.
            assertFalse(plugin, String.valueOf(call(main, plugin, "none", "{}")).contains("no plugin"));
        }
    }

    @Test
    public void openStartsTitledColouredWindowOnRelativeUrl() throws Exception {
        WebViewActivity window = open("{\"url\":\"page.html\",\"title\":\"Second\","
                + "\"backgroundColor\":\"#FF0000\",\"foregroundColor\":\"#00FF00\"}");
        // A relative url is resolved against the assets' www folder.
        assertEquals("file:///android_asset/www/page.html", lastUrl(window));
        TextView title = window.findViewById(R.id.tv_title);
        assertEquals("Second", title.getText().toString());
        // foregroundColor colours the title text and backgroundColor the bar's root view, both as
        // opaque ARGB.
        assertEquals(0xFF00FF00, title.getCurrentTextColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) window.findViewById(R.id.rootView).getBackground()).getColor());
        assertEquals(window, ((AppApplication) app).findActivity(window.getWindowId()));
        window.findViewById(R.id.tv_menu_back).performClick();
        // Lets the click's work run before the window is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Its page has nothing to go back to, so back finishes the window.
        assertTrue(window.isFinishing());
    }

    @Test
    public void openWithoutUrlStartsNothingInvalidColourKeepsBarAndMalformedParamsAnswerError() throws Exception {
        // Without url, open answers nothing and starts nothing.
        assertNull(call(main, "InAppBrowser", "open", "{\"title\":\"x\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A colour that does not parse leaves the bar's colour, but the title still applies.
        WebViewActivity window = open("{\"url\":\"a.html\",\"title\":\"y\",\"backgroundColor\":\"blue-ish\"}");
        assertEquals("y", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        // Params that are not JSON answer ret "error".
        assertEquals("error", new JSONObject(call(main, "InAppBrowser", "open", "not json")).getString("ret"));
    }

    @Test
    public void closeFinishesTargetWindowAndDropsItFromRegistry() throws Exception {
        WebViewActivity window = open("{\"url\":\"http://localhost/\"}");
        // The window closes itself by its own id, and the answer names the closed window.
        String answer = call(window, "InAppBrowser", "close", "{\"target\":\"" + window.getWindowId() + "\"}");
        assertEquals(window.getWindowId(), new JSONObject(answer).getString("windowId"));
        assertTrue(window.isFinishing());
        // The registry entry is gone as soon as close returns, while the window is only finishing
        // and not yet destroyed.
        assertNull(((AppApplication) app).findActivity(window.getWindowId()));
        // An unknown target gets no answer; a missing one gets an error.
        assertNull(call(main, "InAppBrowser", "close", "{\"target\":\"unknown\"}"));
        assertEquals("error", new JSONObject(call(main, "InAppBrowser", "close", "{}")).getString("ret"));
    }

    @Test
    public void postMessageReachesOnlyTheTargetPageAlsoInBackground() throws Exception {
        WebViewActivity target = open("{\"url\":\"a.html\"}");
        WebViewActivity other = open("{\"url\":\"b.html\"}");
        // Sent from one opened window to another, with data as a JSON object rather than a string.
        String answer = call(other, "InAppBrowser", "postMessage",
                "{\"target\":\"" + target.getWindowId() + "\",\"data\":{\"n\":1}}");
        assertEquals(target.getWindowId(), new JSONObject(answer).getString("windowId"));
        // The data reaches the script as its JSON text quoted by JSONObject.quote, so {"n":1}
        // appears as {\"n\":1}.
        assertTrue(lastScript(target).contains("{\\\"n\\\":1}"));
        // Neither the sender nor the main window evaluated any script.
        assertNull(lastScript(other));
        assertNull(lastScript(main));
        // A postMessage without data answers error.
        assertEquals("error", new JSONObject(call(other, "InAppBrowser", "postMessage",
                "{\"target\":\"" + target.getWindowId() + "\"}")).getString("ret"));
    }

    @Test
    public void statusBarActionsChangeTheCallingWindow() throws Exception {
        WebViewActivity window = open("{\"url\":\"a.html\"}");
        // A snapshot that proves at the end that the calls changed only the calling window.
        int mainFlags = main.getWindow().getAttributes().flags;
        call(window, "StatusBar", "hide", "{}");
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call(window, "StatusBar", "show", "{}");
        assertEquals(0, window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The call's own return value is true here; its answer goes to the shared list without
        // clearing.
        assertTrue(WVPluginManager.call(window, "StatusBar", "overlayWebView", "{\"value\":true}", answers::add));
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        call(window, "StatusBar", "overlayWebView", "{\"value\":false}");
        assertEquals(0, window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals("success", new JSONObject(call(window, "StatusBar", "backgroundColor",
                "{\"value\":\"#FF112233\"}")).getString("ret"));
        assertEquals(0xFF112233, window.getWindow().getStatusBarColor());
        call(window, "StatusBar", "foregroundColor", "{\"value\":\"light\"}");
        // "light" paints the bar white and leaves SYSTEM_UI_FLAG_LIGHT_STATUS_BAR as the only
        // visibility flag.
        assertEquals(0xFFFFFFFF, window.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getWindow().getDecorView().getSystemUiVisibility());
        // One composite call applies the background colour and hides the bar.
        call(window, "StatusBar", "composite", "{\"foregroundColor\":\"dark\",\"backgroundColor\":\"#FF000000\","
                + "\"show\":false}");
        assertEquals(0xFF000000, window.getWindow().getStatusBarColor());
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(mainFlags, main.getWindow().getAttributes().flags);
    }

    @Test
    public void statusBarCompositeNeedsBackgroundWithForegroundAndMalformedParamsOrColoursAnswerError() throws Exception {
        // A foregroundColor without backgroundColor is refused whole: the error comes back, and
        // show:false is not applied either.
        assertEquals("error", new JSONObject(call(main, "StatusBar", "composite",
                "{\"foregroundColor\":\"light\",\"show\":false}")).getString("ret"));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // show:false alone answers success, yet main's FULLSCREEN flag stays clear.
        assertEquals("success", new JSONObject(call(main, "StatusBar", "composite", "{\"show\":false}")).getString("ret"));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A non-boolean value, an empty colour and an unparsable composite colour each answer
        // error.
        assertEquals("error", new JSONObject(call(main, "StatusBar", "overlayWebView", "{\"value\":\"x\"}")).getString("ret"));
        assertEquals("error", new JSONObject(call(main, "StatusBar", "backgroundColor", "{\"value\":\"\"}")).getString("ret"));
        assertEquals("error", new JSONObject(call(main, "StatusBar", "composite",
                "{\"foregroundColor\":\"light\",\"backgroundColor\":\"notacolor\"}")).getString("ret"));
    }

    @Test
    public void splashShowOpensTheSplashAndHideClosesIt() {
        call(main, "SplashScreen", "show", "{}");
        // show only queues the splash; starting it runs onCreate, which registers it under TAG.
        Activity splash = start(shadowOf(app).getNextStartedActivity());
        assertTrue(splash instanceof SplashActivity);
        assertEquals(splash, main.findActivity(SplashActivity.TAG));
        call(main, "SplashScreen", "hide", "{}");
        // hide finishes the splash and empties its registry slot at once, before any destroy.
        assertTrue(splash.isFinishing());
        assertNull(main.findActivity(SplashActivity.TAG));
    }

    @Test
    public void analyticsEventsAreRecordedWithAttributesAndCounter() throws Exception {
        // clickEvent records "event tap" and answers success.
        assertEquals("success", new JSONObject(call(main, "Analytics", "clickEvent", "{\"eventId\":\"tap\"}")).getString("ret"));
        call(main, "Analytics", "paramsEvent", "{\"eventId\":\"buy\",\"item\":\"x\"}");
        call(main, "Analytics", "counterEvent", "{\"eventId\":\"load\",\"counter\":3}");
        // A counterEvent without counter records nothing, so four calls leave three records.
        call(main, "Analytics", "counterEvent", "{\"eventId\":\"zero\"}");
        assertEquals(3, MobclickAgent.RECORDED.size());
        assertEquals("event tap", MobclickAgent.RECORDED.get(0));
        // paramsEvent records the params as a JSON object holding item.
        assertTrue(MobclickAgent.RECORDED.get(1).matches("event buy \\{.*\"item\":\"x\".*}"));
        assertTrue(MobclickAgent.RECORDED.get(2).endsWith(" counter 3"));
        assertEquals("error", new JSONObject(call(main, "Analytics", "clickEvent", "{")).getString("ret"));
        // A malformed call answers error and records nothing.
        assertEquals(3, MobclickAgent.RECORDED.size());
    }

    @Test
    public void pageViewsAreRecordedAndMissingPageNameAnswersError() throws Exception {
        call(main, "PageViewAnalytics", "onPageBegin", "{\"pageName\":\"home\"}");
        call(main, "PageViewAnalytics", "onPageEnd", "{\"pageName\":\"home\"}");
        // Begin and end are recorded in call order under the page name.
        assertEquals("[pageBegin home, pageEnd home]", MobclickAgent.RECORDED.toString());
        // A missing pageName answers error without a record.
        assertEquals("error", new JSONObject(call(main, "PageViewAnalytics", "onPageBegin", "{}")).getString("ret"));
        assertEquals(2, MobclickAgent.RECORDED.size());
    }

    /** An NV21 preview frame of the camera's default size, holding a QR code of text if not null. */
    private static byte[] frame(String text) throws Exception {
        int width = 640, height = 480;
        // NV21 holds a full luminance plane followed by half as many chroma bytes: 640*480*3/2 =
        // 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the luminance plane is then overwritten with white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // The 400x400 code is centred. The x offset is (640-400)/2 = 120 and the y
                    // offset is (480-400)/2 = 40, so module (0,0) lands at byte 40*640+120 =
                    // 25720; dark modules get luminance 0.
                    frame[(y + 40) * width + x + 120] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanOpensScanScreenAndAnswersTheDecodedTextOrErrorOnBack() throws Exception {
        open("{\"url\":\"a.html\"}");
        // Pauses the opened window so only main is in front and handles the QRCodeEvent that every
        // live window receives.
        started.get(started.size() - 1).pause();
        List<String> page = new ArrayList<>();
        WVPluginManager.call(main, "QRCode", "scan", "{\"topInfoText\":\"Top\",\"bottomInfoText\":\"Bottom\"}", page::add);
        Intent request = shadowOf(app).getNextStartedActivity();
        // Exactly one scan screen was asked for.
        assertNull(shadowOf(app).getNextStartedActivity());
        ScanActivity scan = (ScanActivity) start(request);
        assertEquals("Top", ((TextView) scan.findViewById(R.id.tv_top_info)).getText().toString());
        assertEquals("Bottom", ((TextView) scan.findViewById(R.id.tv_bottom_info)).getText().toString());
        // A blank frame decodes nothing, and the screen stays open.
        shadowOf(scan.camera).invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());
        shadowOf(scan.camera).invokePreviewCallback(frame("text made by the test"));
        assertTrue(scan.isFinishing());
        // The page is answered only when the result comes back to main.
        assertTrue(page.isEmpty());
        // Delivers the scan's result to main's onActivityResult as the system would.
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("text made by the test", new JSONObject(page.get(0)).getString("result"));

        WVPluginManager.call(main, "QRCode", "scan", "{}", page::add);
        request = shadowOf(app).getNextStartedActivity();
        ScanActivity second = (ScanActivity) start(request);
        // Missing info texts show as empty captions.
        assertEquals("", ((TextView) second.findViewById(R.id.tv_top_info)).getText().toString());
        // Back finishes without a result intent, so main answers error.
        second.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        // page.get(1) is this second scan's answer.
        assertEquals("error", new JSONObject(page.get(1)).getString("ret"));
    }
}
