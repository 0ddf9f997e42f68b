/*
 * Decides once per process, through a lazily created singleton, whether the feature is on, keeping
 * the answer in switchState for isEnabled and for SwitchCallback, which may change it later. The
 * constructor first derives limitState from stored timing values: a last timing that exceeds the
 * stored limit timing by more than a fixed amount forces the switch closed. Otherwise a stored
 * "_switch" equal to Constants.BUILD_TIMING closes it, and any other or missing value opens it.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.Constants;
import com.uc.webview.export.internal.common.StatReporter;
import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.StringUtils;

/**
 * CD 功能开关
 */
public final class CdSwitch extends CDBusinessTemplate {

    /**
     * Holder idiom: the constructor runs on the first getInstance call, and class initialization
     * makes it run only once.
     */
    static final class InstanceHolder{
        public static CdSwitch instance = new CdSwitch();
    }
    public static CdSwitch getInstance() {
        return InstanceHolder.instance;
    }
    static final class SwitchState{
        public static final int UNSET = 1;
        public static final int CLOSED = 2;
        public static final int OPEN = 3;
        private static final int[] ALL_STATES = new int[] {UNSET, CLOSED, OPEN};
        protected SwitchState(){}
    }
    /**
     * Package-private so that SwitchCallback can read limitState and overwrite switchState.
     */
    int switchState = SwitchState.UNSET;
    int limitState = SwitchState.UNSET;

    private CdSwitch() {
        super("cd_switch", "true", new SwitchCallback());
        initLimitState();
        if (limitState == SwitchState.CLOSED) {
            Logger.log("CDSwitch", "getSwitchValue exceed limit time.");
            switchState = SwitchState.CLOSED;
        } else {
            if (limitState == SwitchState.UNSET) {
                initLimitState();
            }
            // SwitchCallback writes BUILD_TIMING here when the switch is turned off, and
            // clearStaleCache removes the key when the build timing changes, so an off setting
            // lasts only within one build.
            String switchValue = CDPreferences.getString("_switch");
            if (!StringUtils.isEmpty(switchValue)) {
                if (switchValue.equals(Constants.BUILD_TIMING)) {
                    StatReporter.INSTANCE.addCount("CD_SWITCH_STAT_sw_cl");
                    Logger.log("CDSwitch", "getSwitchValue webview_cd is disable.");
                    switchState = SwitchState.CLOSED;
                } else {
                    switchState = SwitchState.OPEN;
                }
            } else {
                switchState = SwitchState.OPEN;
            }
        }
    }

    public final boolean isEnabled() {
        return switchState == SwitchState.OPEN;
    }

    /**
     * Only acts while limitState is UNSET, and leaves it UNSET when no "_limit" has been stored
     * yet, so a later call reads the preferences again.
     */
    private void initLimitState(){
        if (limitState == SwitchState.UNSET) {
            int newState = SwitchState.UNSET;
            String limitTime = CDPreferences.getString("_limit");
            if (!StringUtils.isEmpty(limitTime)) {
                newState = getExceedLimitSwitchValue();
            }
            limitState = newState;
        }
    }

    /**
     * Example: limit "1000" and last "1471229929" differ by 1471228929, which is above the
     * threshold, so CLOSED is returned; an unparsable value gives UNSET. If either value is
     * missing, "_cd_init_timing" is offered to saveLimitTiming, which writes "_limit" only when it
     * is still empty, and OPEN is returned.
     */
    private static int getExceedLimitSwitchValue() {
        String limitTiming = CDPreferences.getString("_limit");
        String lastTiming = CDPreferences.getString("_cd_last_timing");
        Logger.log("CDSwitch", "getExceedLimitTimeSwitchValue limitTiming: "+ limitTiming + " lastTiming: " + lastTiming);
        if (!StringUtils.isEmpty(limitTiming) && !StringUtils.isEmpty(lastTiming)) {
            try {
                Long limitLong = Long.parseLong(limitTiming);
                Long lastLong = Long.parseLong(lastTiming);
                if (lastLong - limitLong > 1471228928) {
                    StatReporter.INSTANCE.addCount("CD_SWITCH_STAT_lim_clo");
                    return SwitchState.CLOSED;
                }
            } catch (NumberFormatException e) {
                StatReporter.INSTANCE.addCount("CD_SWITCH_STAT_lim_ex");
                Logger.log("CDSwitch", "getExceedLimitTimeSwitchValue cd exception NumberFormatException: " + e);
                return SwitchState.UNSET;
            }
        } else {
            String initTiming = CDPreferences.getString("_cd_init_timing");
            CdUtil.TimingCallback.saveLimitTiming(initTiming);
        }
        return SwitchState.OPEN;
    }
}
