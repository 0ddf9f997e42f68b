/*
 * Groups helpers for stored timing values, typed value lookup, a save directory and an identifier
 * fetched by reflection. TimingCallback records timings from the middleware consumer into
 * CDPreferences, keeping the first as "_cd_init_timing", the newest as "_cd_last_timing" and the
 * first ever as "_limit", the two values CdSwitch compares. clearStaleCache wipes these keys when
 * the stored build timing differs from Constants.BUILD_TIMING. getValue prefers live manager
 * values over stored preferences, and saveDir and utdid are static caches filled on first use.
 */
package com.uc.webview.export.internal.cd;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.Constants;
import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.common.Settings;
import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.ReflectUtil;
import com.uc.webview.export.internal.utility.StringUtils;

import java.io.File;

/**
 * CD 功能工具类
 *
 */
public final class CdUtil {

    /**
     * 回调
     */
    public static final class TimingCallback implements ValueCallback {

        /**
         * The argument is only logged; the value used is "cd_timing" read from the
         * UC_MIDDLEWARE_CD consumer, and a missing consumer or empty timing leaves the preferences
         * untouched.
         */
        @Override
        public final void onReceiveValue(Object bundle) {
            Logger.log("SDK_CDUtil", "Timing.onReceiveValue bundle: " + (Bundle)bundle);
            CDConsumerAdapter origin = CDManager.getInstance().getConsumer(CDManager.CDOrigin.UC_MIDDLEWARE_CD);
            if (origin == null) {
                Logger.log("SDK_CDUtil", "Timing.onReceiveValue cdConsumer == null");
                return;
            }
            String timing = null;
            try {
                timing = origin.getValue("cd_timing");
                if (StringUtils.isEmpty(timing)) {
                    Logger.log("SDK_CDUtil", "Timing.onReceiveValue timing is empty.");
                    return;
                }
                Logger.log("SDK_CDUtil", "Timing.onReceiveValue timing = " + timing);
                // The init timing is written once and then kept, while the last timing is
                // overwritten on every callback.
                if (StringUtils.isEmpty(CDPreferences.getString("_cd_init_timing"))) {
                    CDPreferences.putString("_cd_init_timing", timing);
                }
                CDPreferences.putString("_cd_last_timing", timing);
                saveLimitTiming(timing);
            } catch (Throwable e) {
                // Failures while reading or storing are logged and swallowed, so the callback
                // never throws into the manager.
                Logger.log("SDK_CDUtil", "Timing.onReceiveValue cd exception :" + e);
            }
        }

        /**
         * First write wins: an existing "_limit" is never replaced, so CdSwitch keeps measuring
         * from the earliest recorded timing until clearStaleCache removes it.
         */
        public static void saveLimitTiming(String timing) {
            if (StringUtils.isEmpty(CDPreferences.getString("_limit"))) {
                CDPreferences.putString("_limit", timing);
            }
        }

        public static void clearStaleCache() {
            String buildTiming = CDPreferences.getString("_build_timing");
            // A missing or different build timing means every stored timing and switch value
            // belongs to another build; they are removed and the current build timing is recorded
            // so this runs once per build.
            if (StringUtils.isEmpty(buildTiming) || !Constants.BUILD_TIMING.equals(buildTiming)) {
                CDPreferences.remove("_cd_init_timing");
                CDPreferences.remove("_cd_last_timing");
                CDPreferences.remove("_limit");
                CDPreferences.remove("_switch");
                CDPreferences.remove("_build_timing");
                CDPreferences.putString("_build_timing", Constants.BUILD_TIMING);
            }
        }
    }

    /**
     * Keys absent from KEY_TYPES give null. When the manager is enabled and holds the key, boolean
     * keys return whether the value equals "true" and string keys return the raw value, without
     * consulting preferences; for example a boolean key holding "false" returns FALSE at once.
     * Otherwise the stored preference is returned, or null when it is absent or the type is
     * neither kind.
     */
    public static Object getValue(final String key) {
        Object value = null;
        if (CDPreferenceKeys.KEY_TYPES.containsKey(key)) {
            if (CDManager.isCDEnabled() && CDManager.getInstance().hasValue(key)) {
                if (CDPreferenceKeys.ValueType.BOOLEAN == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    return CDManager.getInstance().valueEquals(key, "true");
                }
                if (CDPreferenceKeys.ValueType.STRING == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    return CDManager.getInstance().getValue(key);
                }
            }
            if (CDPreferences.contains(key)) {
                if (CDPreferenceKeys.ValueType.BOOLEAN == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    value = CDPreferences.getBoolean(key);
                } else if (CDPreferenceKeys.ValueType.STRING == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    value = CDPreferences.getString(key);
                }
            }
        }
        return value;
    }

    private static String saveDir = null;
    /**
     * 创建 CD 相关文件存放目录
     */
    public static void createSaveDir(final Context context) {
        // A null context is replaced by the one from CDJsInjector.invoke; errors while resolving
        // it or its data directory reach the caller, since only directory creation is guarded.
        Context localContext = context == null ? (Context)CDJsInjector.invoke(10051, new Object[0]) : context;
        String dataDir = localContext.getApplicationInfo().dataDir;
        String cdSaveDir = dataDir + "/app_ucmsdk/cms";
        // The path is cached before creation is tried, so it is returned even if mkdir fails;
        // mkdir creates only the last level and its result is ignored.
        saveDir = cdSaveDir;
        Logger.log("SDK_CDUtil", "createCDSaveDir " + cdSaveDir);
        try {
            File file = new File(cdSaveDir);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Logger.log("SDK_CDUtil", "setCDSaveDir cd exception : " + e);
        }
    }

    /**
     * Returns the cached path once set; otherwise createSaveDir fills it using the given context.
     */
    public static String getSaveDir(final Context context) {
        if (!StringUtils.isEmpty(saveDir)) {
            return saveDir;
        } else {
            createSaveDir(context);
            return saveDir;
        }
    }

    /**
     * True only when both the directory and an "origin" entry inside it exist; any exception
     * counts as false.
     */
    public static boolean cdFileExists(final String cdFilePath){
        boolean exists = false;
        try {
            File root = new File(cdFilePath);
            File file = new File(cdFilePath + "/origin");
            if (root.exists() && file.exists()) {
                exists = true;
            }
        } catch (Exception e) {
            Logger.log("SDK_CDUtil", ".cdFileExists cd exception : " + e);
        }
        return exists;
    }

    /**
     * Utdid 帮助类
     */
    public static final class UtdidHelper {

        /**
         * Set only to a non-empty result, so a failed lookup is tried again on the next call.
         */
        private static String utdid = null;
        /**
         * getUtdid 操作
         *
         * @param context ：完整的 context
         * @return String ：utdid 操作的返回值
         */
        public static String getUtdid(final Context context) {
            // Returns null when no class loader or context is available or the reflective call
            // fails; the class is loaded and initialized through CDJsInjector.classLoader, and the
            // call time is logged.
            String utdId = null;
            if (!StringUtils.isEmpty(utdid)) {
                return utdid;
            } else {
                if (CDJsInjector.classLoader != null && context != null) {
                    try {
                        Class<?> utdidClass = Class.forName("com.ta.utdid2.device.UTDevice", true, CDJsInjector.classLoader);
                        long begin = System.currentTimeMillis();
                        utdId = (String)ReflectUtil.invoke(utdidClass, "getUtdid", new Class<?>[]{Context.class}, new Object[]{context});
                        long end = System.currentTimeMillis();
                        Logger.log("SDK_CDUtil", "getUtdidBySdk time: " + (end - begin) + " milliseconds");
                        Logger.log("SDK_CDUtil", "getUtdidBySdk utdid: " + utdId);
                        if (!StringUtils.isEmpty(utdId)) {
                            utdid = utdId;
                        }
                    } catch (Throwable e) {
                        Logger.log("SDK_CDUtil", "getUtdidBySdk cd exception : " + e);
                        utdId = null;
                    }
                }
            }
            return utdId;
        }

        /**
         * 存储 utdid
         *
         * @param uTDid : 原本的 utdid 操作的返回值
         */
        public static void saveUtdidToCore(String uTDid) {
            // When CDJsInjector.invoke yields no Settings, nothing is stored.
            Settings settings = (Settings) CDJsInjector.invoke(10022, new Object[0]);
            Logger.log("SDK_CDUtil", "setUtdid2Core utdid: " + uTDid + ", settings: " + settings);
            if (settings != null) {
                settings.setString("UBIUtdId", uTDid);
            }
        }
    }
}
