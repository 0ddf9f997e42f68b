/*
 * Robolectric tests of the CD module's jobs, driven in the same order as the SDK's setup:
 * CdInitTask runs with the application context, then CD text is handed to CDManager. restart
 * resets the module's static singletons through reflection but keeps files and preferences, so one
 * test can simulate a second process start and check what is reloaded. The tests cover what init
 * sets up, middleware and param CD parsing, value lookup from live CD and stored preferences, the
 * switch and limit rule, business templates and javascript resources. Stat counters live in the
 * shared StatReporter.INSTANCE, so tests read a baseline first and compare against it.
 */
package com.uc.webview.export.internal.cd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.uc.webview.export.Constants;
import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.WebCore;
import com.uc.webview.export.internal.common.Settings;
import com.uc.webview.export.internal.common.StatReporter;
import com.uc.webview.export.internal.common.WebkitConfig;
import com.uc.webview.export.internal.cd.task.CdInitTask;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CD module's jobs, run as the SDK's setup runs them: CdInitTask, then CD from outside. */
@RunWith(RobolectricTestRunner.class)
public class CdJobsTest {

    /**
     * A javascript resource with id js1; tests look it up by that id in the injector's scripts.
     */
    private static final String JS = "{\"res_type\":\"javascript\",\"res_id\":\"js1\",\"data\":{\"timing\":\"start\","
            + "\"script\":\"alert(1)\",\"white_list\":[\"*\"]}}";
    /**
     * A core_cd resource with one entry, which the tests expect to reach core.coreCd as
     * "[info_type=1 operat_type=2 key=k value=v]".
     */
    private static final String CORE = "{\"res_type\":\"core_cd\",\"data\":{\"a\":{\"info_type\":\"1\","
            + "\"operat_type\":\"2\",\"key\":\"k\",\"value_type\":\"string\",\"value\":\"v\"}}}";

    private Application app;
    private WebCore core;
    private String saveDir;

    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The directory where middleware CD is saved. Deleting its "origin" file makes the next
        // start find no saved CD.
        saveDir = app.getApplicationInfo().dataDir + "/app_ucmsdk/cms";
        restart();
    }

    /** A new process: the module's static state as at start; files and preferences stay. */
    private void restart() throws Exception {
        // Nulling these statics makes the next getInstance and utdid lookup build everything
        // again, as a fresh process would.
        setStatic(CDManager.class, "sInstance", null);
        setStatic(CDManager.class, "sOrigins", new ArrayList<>());
        setStatic(CDControllerAdapter.class, "instance", null);
        setStatic(CDControllerAdapter.class, "controller", null);
        setStatic(CdUtil.class, "saveDir", null);
        setStatic(CdUtil.UtdidHelper.class, "utdid", null);
        // A new WebCore and new injector state for each start, so listeners and coreCd from an
        // earlier start cannot leak in. paramCd stays null unless a test sets it before init.
        core = new WebCore();
        CDJsInjector.sCore = core;
        CDJsInjector.instance = new CDJsInjector();
        CDJsInjector.classLoader = getClass().getClassLoader();
        CDJsInjector.context = app;
        CDJsInjector.settings = new Settings();
        CDJsInjector.webkitConfig = new WebkitConfig();
        CDJsInjector.paramCd = null;
        // The singletons that the process builds once, read from what is stored now.
        CDPreferences.initialize(app);
        CdSwitch.InstanceHolder.instance = construct(CdSwitch.class);
        CDTimer.SingletonHolder.mInstance = construct(CDTimer.class);
        // Clearing sContext leaves CDPreferences without a context until CdInitTask or an explicit
        // initialize call. That is why some tests call CDPreferences.initialize after restart
        // before they touch preferences.
        setStatic(CDPreferences.class, "sContext", null);
    }

    /** A new instance through the class's private constructor, as its singleton holder makes it. */
    private static <T> T construct(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        // setAccessible lets the private constructor run here, outside the singleton holder.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void init() {
        // setup passes the application under the "CONTEXT" key, and run then performs the
        // initialization.
        new CdInitTask().setup("CONTEXT", app).run();
    }

    private static CDManager cd() {
        return CDManager.getInstance();
    }

    private static String middleware(String... entries) {
        // The smallest valid middleware CD: pub_key "p", switch on, cd_timing 100, and the given
        // resources joined into res. With no arguments, the res array is empty.
        return "{\"pub_key\":\"p\",\"cd_switch\":\"true\",\"cd_timing\":\"100\",\"res\":[" + String.join(",", entries) + "]}";
    }

    @Test
    public void initWithContextStartsManagerAndHandsDeviceIdToCore() {
        int ended = StatReporter.INSTANCE.getCount("cd_init_task_ctx");
        // Without setup the task has no context. It still increments cd_init_task_ctx, but it does
        // not store _build_timing.
        new CdInitTask().run();
        assertEquals(ended + 1, StatReporter.INSTANCE.getCount("cd_init_task_ctx"));
        assertFalse(app.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).contains("_build_timing"));

        init();
        assertTrue(CDManager.isCDEnabled());
        assertTrue(cd().isInitialized());
        // init registers a callback for each of these five keys.
        for (String key : new String[]{"cd_preference", "cd_switch", "core_cd", "js_inject", "cd_timing"}) {
            assertNotNull(key, cd().getCallback(key));
        }
        assertEquals(Constants.BUILD_TIMING, CDPreferences.getString("_build_timing"));
        assertTrue(CDJsInjector.webkitConfig.getListeners().contains(CDTimer.getInstance()));
        assertTrue(core.listeners.contains(CDLocationListener.getInstance()));
        // The device id handed to the core settings under UBIUtdId must equal the one
        // CdUtil.UtdidHelper returns.
        String utdid = CDJsInjector.settings.getString("UBIUtdId");
        assertNotNull(utdid);
        assertEquals(utdid, CdUtil.UtdidHelper.getUtdid(app));
    }

    @Test
    public void middlewareCdIsAppliedPersistedAndReloadedByTheNextInit() throws Exception {
        init();
        cd().addMiddlewareCD("{\"a\":1}", saveDir);
        // Valid JSON of the wrong shape and text that is not JSON both leave no middleware
        // consumer and write no saved file.
        cd().addMiddlewareCD("{not json at all", saveDir);
        assertNull(cd().getConsumer(CDManager.CDOrigin.UC_MIDDLEWARE_CD));
        assertFalse(CdUtil.cdFileExists(saveDir));

        cd().addMiddlewareCD(middleware(JS, CORE), saveDir);
        assertEquals("p", cd().getValue("pub_key"));
        assertTrue(CdUtil.cdFileExists(saveDir));
        assertTrue(CDPreferences.getBoolean("cd_switch"));
        assertEquals("100", CDPreferences.getString("cd_timing"));
        // The cd_timing value is also stored as _limit.
        assertEquals("100", CDPreferences.getString("_limit"));
        assertEquals("alert(1)", CDJsInjector.instance.getScripts().get("js1").get("script"));
        assertEquals("[info_type=1 operat_type=2 key=k value=v]", core.coreCd.toString());

        // After a simulated restart, init reloads the saved file, so pub_key and the core CD come
        // back without another addMiddlewareCD.
        restart();
        init();
        assertEquals("p", cd().getValue("pub_key"));
        assertTrue(cd().valueEquals("cd_switch", "true"));
        assertEquals("[info_type=1 operat_type=2 key=k value=v]", core.coreCd.toString());
    }

    @Test
    public void paramCdCountsAsParsedOnlyWithWebviewCd() {
        int failures = StatReporter.INSTANCE.getCount("setparam_cd_parse_failure");
        // Param CD set before init is parsed during init. It counts as parsed, and does not raise
        // the failure counter, because it contains webview_cd.
        CDJsInjector.paramCd = "{\"webview_cd\":{\"x\":1},\"cd_timing\":\"5\"}";
        init();
        assertEquals("5", cd().getValue("cd_timing"));
        assertNotNull(cd().getConsumer(CDManager.CDOrigin.UCCore_SetParam).getObject("webview_cd"));
        assertEquals(failures, StatReporter.INSTANCE.getCount("setparam_cd_parse_failure"));
        // Without webview_cd the value is still applied (cd_timing becomes "6"), but the failure
        // counter rises by one.
        cd().addParamCD("{\"cd_timing\":\"6\"}");
        assertEquals("6", cd().getValue("cd_timing"));
        assertEquals(failures + 1, StatReporter.INSTANCE.getCount("setparam_cd_parse_failure"));
    }

    @Test
    public void valuesComeFromLiveCdThenFromStoredPreferences() throws Exception {
        init();
        cd().addMiddlewareCD(middleware(), saveDir);
        assertTrue(cd().hasValue("cd_timing"));
        assertFalse(cd().hasValue("missing"));
        assertFalse(cd().valueEquals("cd_switch", "false"));
        // CdUtil.getValue returns cd_switch as a Boolean and cd_timing as text, and returns null
        // for pub_key.
        assertEquals(Boolean.TRUE, CdUtil.getValue("cd_switch"));
        assertEquals("100", CdUtil.getValue("cd_timing"));
        assertNull(CdUtil.getValue("pub_key"));

        // With origin deleted, the next start has no live cd_timing. CdUtil.getValue then falls
        // back to preferences, so storing "42" makes it return "42".
        new File(saveDir, "origin").delete();
        restart();
        init();
        assertFalse(cd().hasValue("cd_timing"));
        CDPreferences.putString("cd_timing", "42");
        assertEquals("42", CdUtil.getValue("cd_timing"));
    }

    @Test
    public void switchClosedByStoredSwitchAndByTheLimitRule() throws Exception {
        init();
        // Turning cd_switch to "false" disables CdSwitch and stores the build timing under
        // _switch.
        cd().addMiddlewareCD(middleware().replace("\"cd_switch\":\"true\"", "\"cd_switch\":\"false\""), saveDir);
        assertFalse(CdSwitch.getInstance().isEnabled());
        assertEquals(Constants.BUILD_TIMING, CDPreferences.getString("_switch"));
        restart();
        init();
        assertFalse(CdSwitch.getInstance().isEnabled());
        // While _switch is stored, the next init does not create a CDManager.
        assertNull(getStatic(CDManager.class, "sInstance"));

        CDPreferences.remove("_switch");
        CDPreferences.putString("_limit", "100");
        CDPreferences.putString("_cd_last_timing", "1471229028");
        restart();
        // With _switch removed, _limit at 100 and last timing 1471229028, a freshly built CdSwitch
        // is enabled.
        assertTrue(CdSwitch.getInstance().isEnabled());
        // restart cleared the preferences context, so it is set again before putString.
        CDPreferences.initialize(app);
        // One more, 1471229029, closes the switch under the limit rule, and the next init again
        // creates no CDManager.
        CDPreferences.putString("_cd_last_timing", "1471229029");
        restart();
        init();
        assertFalse(CdSwitch.getInstance().isEnabled());
        assertNull(getStatic(CDManager.class, "sInstance"));
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void businessTemplateTakesLiveValueThenArchivedOneAndDropsArchiveWhenCdLacksIt() throws Exception {
        ArrayList<Object> received = new ArrayList<>();
        // A template for cd_switch with default "true", whose callback appends each delivered
        // value to received.
        CDBusinessTemplate template = new CDBusinessTemplate("cd_switch", "true", received::add);
        init();
        cd().addMiddlewareCD(middleware(), saveDir);
        template.setupTemplate();
        CDPreferences.putValue("cd_switch", "false");
        restart();
        CDPreferences.initialize(app);
        // The first setupTemplate got the live "true". After a restart without init, the second
        // gets "false" from the archived preference.
        template.setupTemplate();
        assertEquals("[true, false]", received.toString());

        new File(saveDir, "origin").delete();
        restart();
        init();
        // With origin deleted, the CD lacks cd_switch. The template delivers nothing more and
        // drops the archived key.
        template.setupTemplate();
        assertEquals(2, received.size());
        assertFalse(CDPreferences.contains("cd_switch"));
    }

    @Test
    public void javascriptResourceUpdatedThenRemoved() {
        init();
        cd().addMiddlewareCD(middleware(JS), saveDir);
        HashMap<String, Object> script = CDJsInjector.instance.getScripts().get("js1");
        assertEquals("start", script.get("timing"));
        assertEquals("[*]", script.get("white_list").toString());
        // A resource with the same res_id and operate_type REMOVE deletes that script from the
        // injector.
        cd().addMiddlewareCD(middleware("{\"res_type\":\"javascript\",\"res_id\":\"js1\",\"operate_type\":\"REMOVE\"}"), saveDir);
        assertTrue(CDJsInjector.instance.getScripts().isEmpty());
    }
}
