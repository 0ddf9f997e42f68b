/*
 * Runs the app under Robolectric as a scripted session. It launches the manifest's launcher
 * activity, then for each line of the calls file it sends that bridge call from the front page,
 * brings up what the call started, and prints the answers and the window stack. The windows list
 * is the stack that all helpers share, front last. Only startWindows changes it, so it runs after
 * every call before topPage or printWindows read it.
 */
package com.amap.insight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from its manifest's launcher and plays the page: each line of the file named by
 * -Dcalls is "Plugin action {json params}", made by the page of the front window with a page.
 * After each call it prints the answers and the open windows. "$windowId" in params stands for the windowId of the
 * last answer that gave one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Controllers of the live windows in start order; the last one plays the window in front.
     */
    private final List<ActivityController<? extends Activity>> windows = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startWindows(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        printWindows();
        // Until some answer carries a windowId, "$windowId" in a line is replaced by this empty
        // text.
        String windowId = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The substitution comes before the split, and the limit of 3 keeps the params whole
            // even with spaces: "InAppBrowser close {\"target\": \"w1\"}" gives the plugin, the
            // action and the full JSON.
            String[] call = line.trim().replace("$windowId", windowId).split("\\s+", 3);
            // A blank line splits into one empty element, so it is skipped like a line starting
            // with "#".
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + String.join(" ", call));
            List<String> answers = new ArrayList<>();
            WVPluginManager.call(topPage(), call[0], call[1], call.length > 2 ? call[2] : "{}", answers::add);
            // With nothing started, this still idles the looper and drops windows the call
            // finished.
            startWindows(app, shadowOf(app).getNextStartedActivity());
            for (String answer : answers) {
                // optString falls back to the current id, so an answer without windowId keeps it
                // and the last answer with one wins.
                windowId = new JSONObject(answer).optString("windowId", windowId);
            }
            System.out.println("  answer: " + (answers.isEmpty() ? "none" : String.join(" ", answers)));
            printWindows();
        }
    }

    /** Plays the system: starts what was started in front, destroys what finished. */
    @SuppressWarnings("unchecked")
    private void startWindows(Application app, Intent intent) throws Exception {
        // Drains every queued start in order, pausing the current front before setup() takes the
        // new one through create, start and resume.
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (!windows.isEmpty()) {
                windows.get(windows.size() - 1).pause();
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            windows.add(Robolectric.buildActivity(type, intent).setup());
        }
        // Runs posted main-thread work first, so any finish it makes shows in isFinishing below.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<? extends Activity> top = windows.get(windows.size() - 1);
        // Only the front still needs a pause, since the others were paused when covered. destroy()
        // returns the controller, so the != null test only chains the calls and removal follows
        // isFinishing alone.
        windows.removeIf(window -> window.get().isFinishing()
                && (window == top ? window.pause() : window).stop().destroy() != null);
        // If the front went, the window now last comes to front.
        if (!windows.contains(top)) {
            windows.get(windows.size() - 1).resume();
        }
    }

    /** The front window with a page. */
    private Activity topPage() {
        // The loop ends only by returning, so windows must hold a WebViewActivity.
        for (int i = windows.size() - 1; ; i--) {
            if (windows.get(i).get() instanceof WebViewActivity) {
                return windows.get(i).get();
            }
        }
    }

    private void printWindows() {
        for (ActivityController<? extends Activity> controller : windows) {
            Activity window = controller.get();
            TextView title = window.findViewById(R.id.tv_title);
            // A window lacking these views prints without them; bottom is read whenever top
            // exists.
            TextView top = window.findViewById(R.id.tv_top_info);
            TextView bottom = window.findViewById(R.id.tv_bottom_info);
            String id = window instanceof WebViewActivity ? ((WebViewActivity) window).getWindowId() : null;
            System.out.println("  window: " + window.getClass().getSimpleName()
                    + (id != null ? " windowId=" + id : "")
                    + (title != null ? " title=" + title.getText() : "")
                    + (top != null ? " top=" + top.getText() + " bottom=" + bottom.getText() : ""));
        }
    }
}
