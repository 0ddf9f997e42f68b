/*
 * Runs the one-time setup sequence: preferences, save directory, stale-cache cleanup, the switch
 * check, manager enablement, callback registration, loading parameter and file origins, timer
 * registration with the webkit config, an optional identifier push to core settings, and finally
 * removePreference. Every early return and any Throwable passes through the finally block, which
 * clears the running flag set in the constructor and counts the task end.
 */
package com.uc.webview.export.internal.cd.task;

import android.content.Context;

import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.common.StatReporter;
import com.uc.webview.export.internal.common.WebkitConfig;
import com.uc.webview.export.internal.cd.CDJsInjectAdapter;
import com.uc.webview.export.internal.cd.CDManager;
import com.uc.webview.export.internal.cd.CDPass2Core;
import com.uc.webview.export.internal.cd.CDPreferences;
import com.uc.webview.export.internal.cd.CDTimer;
import com.uc.webview.export.internal.cd.CdSwitch;
import com.uc.webview.export.internal.cd.CdUtil;
import com.uc.webview.export.internal.setup.SetupTask;
import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.StringUtils;

/**
 * CD 功能初始化任务
 */
public final class CdInitTask extends SetupTask<CdInitTask, CdInitTask> {

    /**
     * Written only through setRunning, under lock; true from construction until run finishes.
     */
    private static boolean running = false;
    private static final Object lock = new Object();

    private static void setRunning(final boolean run) {
        synchronized (lock) {
            running = run;
        }
    }

    public CdInitTask() {
        Logger.log("CDInitTask", "CDInitTask construction.");
        setRunning(true);
    }

    @Override
    public final void run() {
        try {
            StatReporter.INSTANCE.addCount("cd_init_task");
            Logger.log("CDInitTask", "CDInitTask start.");
            // The context comes from the options held by the SetupTask base; without it nothing is
            // initialized.
            Context context = (Context) options.get("CONTEXT");
            if (context == null) {
                StatReporter.INSTANCE.addCount("cd_init_task_ctx");
                Logger.log("CDInitTask", "context is null.");
                return;
            }
            // Preferences must be initialized before anything below reads them, including the
            // CdSwitch constructor and clearStaleCache.
            CDPreferences.initialize(context);
            CdUtil.createSaveDir(context);
            // Runs before this task first asks for CdSwitch, so values left by another build do
            // not decide the switch if the singleton is created here.
            CdUtil.TimingCallback.clearStaleCache();
            if (!CdSwitch.getInstance().isEnabled()) {
                StatReporter.INSTANCE.addCount("cd_init_task_no_open");
                Logger.log("CDInitTask", "CD Function CDSwitch not open.");
                return;
            }
            // This creates the manager before isCDEnabled is checked.
            CDManager.getInstance();
            if (!CDManager.isCDEnabled()) {
                StatReporter.INSTANCE.addCount("cd_init_task_cd_en_fa");
                Logger.log("CDInitTask", "initial failure!");
                return;
            } else {
                StatReporter.INSTANCE.addCount("cd_init_task_com_che");
            }
            // Callbacks are registered only after the manager reports enabled; "cd_switch" gets
            // the CdSwitch singleton, whose base was given a SwitchCallback.
            CDManager.getInstance().setInitialized();
            CDManager.getInstance().registerCallback("cd_preference", new CDPreferences.PreferencesCallback());
            CDManager.getInstance().registerCallback("cd_switch", CdSwitch.getInstance());
            CDManager.getInstance().registerCallback("core_cd", new CDPass2Core());
            CDManager.getInstance().registerCallback("js_inject", new CDJsInjectAdapter());
            CDManager.getInstance().registerCallback("cd_timing", new CdUtil.TimingCallback());
            String paramCd = (String) CDJsInjector.invoke(10047, new Object[0]);
            if (!StringUtils.isEmpty(paramCd)) {
                CDManager.getInstance().addParamCD(paramCd);
            }
            StatReporter.INSTANCE.addCount("cd_init_task_ini_param");
            String saveDir = CdUtil.getSaveDir(context);
            CDManager.getInstance().addCDOriginFromFile(saveDir);
            StatReporter.INSTANCE.addCount("cd_init_task_ini_mid");
            WebkitConfig webkitConfig = (WebkitConfig) CDJsInjector.invoke(10015, new Object[0]);
            Logger.log("CDInitTask", "mobileWebkit : " + webkitConfig);
            if (webkitConfig != null) {
                webkitConfig.register(CDTimer.getInstance());
            }
            // A null result fails during unboxing; the catch below counts it as cd_init_task_ex
            // and the remaining steps are skipped.
            boolean operateSdk = (Boolean) CDJsInjector.invoke(10052, new Object[0]);
            if (operateSdk) {
                String utdid = CdUtil.UtdidHelper.getUtdid(context);
                if (!StringUtils.isEmpty(utdid)) {
                    CdUtil.UtdidHelper.saveUtdidToCore(utdid);
                    StatReporter.INSTANCE.addCount("cd_utdid_suc");
                    // The stat value is the identifier itself on success and the literal text
                    // "null" on failure.
                    StatReporter.INSTANCE.addValue("ut_k", utdid);
                } else {
                    StatReporter.INSTANCE.addCount("cd_utdid_fai");
                    StatReporter.INSTANCE.addValue("ut_k", "null");
                }
            }
            CDPreferences.removePreference();
            StatReporter.INSTANCE.addCount("cd_init_suc");
        } catch (Throwable e) {
            StatReporter.INSTANCE.addCount("cd_init_task_ex");
            Logger.log("CDInitTask", "Throwable " + e);
        } finally {
            // Runs after early returns and exceptions too, so the flag always ends false.
            setRunning(false);
            StatReporter.INSTANCE.addCount("cd_init_task_end");
            Logger.log("CDInitTask", "end!");
        }
    }
}
