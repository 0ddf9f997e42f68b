/*
 * Resolves one named business switch from cloud-delivered configuration and reports it to a
 * caller-supplied ValueCallback. setupTemplate is the entry point: it reads the live value from
 * CDManager when one exists, and otherwise falls back to the copy archived in CDPreferences.
 * onReceiveValue repeats the live check when this object is later invoked as a callback. A live
 * value is compared against configKey to get an on/off flag, which is archived, while the archive
 * is removed when the live configuration has no entry. notifyCallback decides, by the type
 * registered for the business, whether the callback sees the raw value or the flag.
 */
package com.uc.webview.export.internal.cd;

import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.utility.Logger;

public class CDBusinessTemplate implements ValueCallback {
    /**
     * Serves as the key into CDManager and CDPreferences and as the lookup key in
     * CDPreferenceKeys.KEY_TYPES.
     */
    private String businessName;
    private ValueCallback<Object> callback;
    private Object placeholder;
    /**
     * Expected value: the business counts as enabled only when CDManager reports its value equal
     * to this key.
     */
    private String configKey;

    /**
     * Does nothing unless CD is enabled. When a live value exists, the flag is passed as both
     * isDefault and enable, so a STRING business receives the raw value only when the comparison
     * fails. The argument must be a Bundle or null, because the log line casts it.
     */
    @Override public void onReceiveValue(Object bundle) {
        Logger.log("CDBusinessTemplate", businessName + " onReceiveValue bundle: " + ((Bundle) bundle));
        if (CDManager.isCDEnabled()) {
            Logger.log("CDBusinessTemplate", businessName + " onReceiveValue CDManager.initialSuccess success.");
            if (CDManager.getInstance().hasValue(businessName)) {
                boolean enable = CDManager.getInstance().valueEquals(businessName, configKey);
                Logger.log("CDBusinessTemplate", businessName + " onReceiveValue containInBusinessCD enable: " + enable);
                notifyCallback(businessName, CDManager.getInstance().getValue(businessName), enable, enable);

                //正常归档逻辑
                CDPreferences.putValue(businessName, enable);
            } else {
                // No live entry: STRING businesses get no call because isDefault is true, every
                // other type receives null, and the archived flag is dropped.
                notifyCallback(businessName, null, true, null);
                CDPreferences.remove(businessName);
                Logger.log("CDBusinessTemplate", businessName + " onReceiveValue CDPreferences.remove");
            }
        }
    }

    /**
     * Only stores its arguments; nothing is read or delivered until setupTemplate runs or this
     * object is invoked as a callback.
     */
    public CDBusinessTemplate(String businessName, String configKey, ValueCallback<Object> callback) {
        this.businessName = businessName;
        this.configKey = configKey;
        this.placeholder = null;
        this.callback = callback;
        Logger.log("CDBusinessTemplate", this.businessName + " CDBusinessTemplate construction.");
    }

    /**
     * Chooses by the type registered in CDPreferenceKeys.KEY_TYPES. STRING businesses receive
     * value, and only when isDefault is false. Every other type, including keys that are not
     * registered (UNDEFINED), receives enable, which may be null. The name parameter is only
     * logged. Any exception from the callback is logged and swallowed.
     */
    private void notifyCallback(String name, Object value, boolean isDefault, Boolean enable) {
        Logger.log("CDBusinessTemplate", businessName + " callback(" + name + "," + value + ", " + isDefault + "," + enable + ")");
        try {
            //字符串类型的业务回调具体值，其他类型回调开关状态
            String key = businessName;
            CDPreferenceKeys.ValueType type;
            if (CDPreferenceKeys.KEY_TYPES.containsKey(key)) {
                Logger.log("CDPreferences", "getValueType type: " + String.valueOf(CDPreferenceKeys.KEY_TYPES.get(key)));
                type = CDPreferenceKeys.KEY_TYPES.get(key);
            } else {
                type = CDPreferenceKeys.ValueType.UNDEFINED;
            }
            if (CDPreferenceKeys.ValueType.STRING == type) {
                if (!isDefault) {
                    callback.onReceiveValue(value);
                }
            } else {
                callback.onReceiveValue(enable);
            }
        } catch (Throwable t) {
            Logger.log("CDBusinessTemplate", "callback cd exception :" + t);
        }
    }

    /**
     * CD模板入口
     */
    public final void setupTemplate() {
        Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod");
        // Four outcomes. A live value present means archive and notify. CD initialized with no
        // live value means drop the archive and stay silent. CD not yet initialized, or CD
        // disabled (the outer else branch), means replay the archived value. Nothing archived
        // means log only.
        if (CDManager.isCDEnabled()) {

            if (CDManager.getInstance().hasValue(businessName)) {
                boolean enable = CDManager.getInstance().valueEquals(businessName, configKey);
                Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod containInBusinessCD enable: " + enable);
                //归档
                CDPreferences.putValue(businessName, enable);
                notifyCallback(businessName, CDManager.getInstance().getValue(businessName), enable, enable);
            } else if (CDManager.getInstance().isInitialized()) {
                Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod getCDInitTaskRunnedFlag");
                CDPreferences.remove(businessName);
            } else {
                //默认逻辑
                if (CDPreferences.contains(businessName)) {
                    //按值类型读取归档
                    String key = businessName;
                    Logger.log("CDPreferences", "gutValue key: " + key);
                    Object o;
                    if (CDPreferenceKeys.KEY_TYPES.containsKey(key)) {
                        Logger.log("CDPreferences", "putValue key value type: " + String.valueOf(CDPreferenceKeys.KEY_TYPES.get(key)));
                        if (CDPreferenceKeys.ValueType.BOOLEAN == CDPreferenceKeys.KEY_TYPES.get(key)) {
                            o = CDPreferences.getBoolean(key);
                        } else if (CDPreferenceKeys.ValueType.STRING == CDPreferenceKeys.KEY_TYPES.get(key)) {
                            o = CDPreferences.getString(key);
                        } else {
                            o = null;
                        }
                    } else {
                        o = null;
                    }
                    Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod CDPreferences enable: " + o);
                    // Example: an archived BOOLEAN true arrives as a Boolean and is delivered as
                    // enable true. An archived STRING "abc" takes the other branch with isDefault
                    // false, so the callback receives "abc". A business absent from KEY_TYPES
                    // yields null, which reaches the callback as enable false.
                    if (o instanceof Boolean) {
                        notifyCallback(businessName, null, true, (Boolean) o);
                    } else {
                        notifyCallback(businessName, o, false, o != null);
                    }
                } else {
                    Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod default");
                }
            }
        } else if(CDPreferences.contains(businessName)) {
            //按值类型读取归档
            String key = businessName;
            // Same archive replay as above, taken when CD is disabled altogether; the live
            // configuration is not consulted on this path.
            Logger.log("CDPreferences", "gutValue key: " + key);
            Object o;
            if (CDPreferenceKeys.KEY_TYPES.containsKey(key)) {
                Logger.log("CDPreferences", "putValue key value type: " + String.valueOf(CDPreferenceKeys.KEY_TYPES.get(key)));
                if (CDPreferenceKeys.ValueType.BOOLEAN == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    o = CDPreferences.getBoolean(key);
                } else if (CDPreferenceKeys.ValueType.STRING == CDPreferenceKeys.KEY_TYPES.get(key)) {
                    o = CDPreferences.getString(key);
                } else {
                    o = null;
                }
            } else {
                o = null;
            }
            Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod CDPreferences enable: " + o);
            if (o instanceof Boolean) {
                notifyCallback(businessName, null, true, (Boolean) o);
            } else {
                notifyCallback(businessName, o, false, o != null);
            }
        } else {
            Logger.log("CDBusinessTemplate", businessName + " setupTemplateMethod default");
        }
    }

}
