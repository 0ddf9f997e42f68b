/*
 * Applies a remote boolean switch value to the CdSwitch singleton, ignoring values that are not
 * Boolean. A closed limit state overrides the value, even true. Turning off also persists
 * "_switch" as BUILD_TIMING so the next CdSwitch construction starts closed; turning on changes
 * only the in-memory state and leaves any stored value in place.
 */
package com.uc.webview.export.internal.cd;

import android.webkit.ValueCallback;

import com.uc.webview.export.Constants;
import com.uc.webview.export.internal.common.StatReporter;
import com.uc.webview.export.internal.utility.Logger;

/**
 * 该类提供功能：
 * 1. 设置是否启用 CD 功能，即 webview_cd 的值；
 * 2. 可设置为：true/false，true：可使用，false：不可使用；
 */
final class SwitchCallback implements ValueCallback<Object> {

    @Override
    public final void onReceiveValue(final Object value) {
        if (value != null && value instanceof Boolean) {
            boolean open = ((Boolean)value).booleanValue();
            Logger.log("CDSwitch", "switchCallback open: " + open);
            CdSwitch cdSwitch = CdSwitch.getInstance();
            // Once the limit has closed the switch, no callback value can reopen it.
            if (cdSwitch.limitState == CdSwitch.SwitchState.CLOSED) {
                cdSwitch.switchState = CdSwitch.SwitchState.CLOSED;
            } else {
                int newState = 0;
                if (open) {
                    newState = CdSwitch.SwitchState.OPEN;
                    StatReporter.INSTANCE.addCount("CD_SWITCH_STAT_sw_set_op");
                } else {
                    newState = CdSwitch.SwitchState.CLOSED;
                    StatReporter.INSTANCE.addCount("CD_SWITCH_STAT_sw_set_cl");
                }
                cdSwitch.switchState = newState;
                // Only an off value is persisted; an on value does not remove a stored "_switch".
                if (!open) {
                    CDPreferences.putString("_switch", Constants.BUILD_TIMING);
                }
            }
        }
    }
}
