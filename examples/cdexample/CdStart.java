package cdexample;

import android.app.Application;
import android.content.Context;

import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.WebCore;
import com.uc.webview.export.internal.cd.CDManager;
import com.uc.webview.export.internal.cd.CdSwitch;
import com.uc.webview.export.internal.cd.CdUtil;
import com.uc.webview.export.internal.cd.task.CdInitTask;
import com.uc.webview.export.internal.common.Settings;
import com.uc.webview.export.internal.common.WebkitConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the SDK's setup for the CD module: hands in its values, runs CdInitTask, feeds the CD JSON
 * file named by -Dcd to CDManager.addMiddlewareCD and prints what came of it; then runs the init
 * again, which reloads the saved CD. -DparamCd names an optional param CD file.
 */
@RunWith(RobolectricTestRunner.class)
public class CdStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cd = read(System.getProperty("cd"));
        String paramCd = System.getProperty("paramCd");
        CDJsInjector.context = app;
        CDJsInjector.classLoader = getClass().getClassLoader();
        CDJsInjector.settings = new Settings();
        CDJsInjector.webkitConfig = new WebkitConfig();
        CDJsInjector.paramCd = paramCd == null ? null : read(paramCd);
        init(app);
        CDManager.getInstance().addMiddlewareCD(cd, CdUtil.getSaveDir(app));
        print(app, new JSONObject(cd), "after addMiddlewareCD");
        init(app);
        print(app, new JSONObject(cd), "after the init again");
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** A new core and injector each time, so that what reaches them is what this init brought. */
    private static void init(Application app) {
        CDJsInjector.sCore = new WebCore();
        CDJsInjector.instance = new CDJsInjector();
        new CdInitTask().setup("CONTEXT", app).run();
        System.out.println("init: device id in the core's settings " + CDJsInjector.settings.getString("UBIUtdId")
                + ", timer registered " + !CDJsInjector.webkitConfig.getListeners().isEmpty());
    }

    private static void print(Application app, JSONObject cd, String when) {
        System.out.println("== " + when);
        System.out.println("CdSwitch.isEnabled: " + CdSwitch.getInstance().isEnabled());
        for (Iterator<String> keys = cd.keys(); keys.hasNext(); ) {
            String key = keys.next();
            System.out.println("value " + key + ": CDManager " + CDManager.getInstance().getValue(key)
                    + ", CdUtil " + CdUtil.getValue(key));
        }
        System.out.println("preferences: " + new TreeMap<>(app.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).getAll()));
        System.out.println("injected scripts: " + CDJsInjector.instance.getScripts());
        System.out.println("core CD items: " + CDJsInjector.sCore.coreCd);
        System.out.println("core location listeners: " + CDJsInjector.sCore.listeners.size());
    }
}
