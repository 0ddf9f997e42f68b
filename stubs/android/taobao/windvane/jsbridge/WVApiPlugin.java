/*
 * Stand-in for the hybrid web container's plugin base class (no registry serves the container;
 * it is the host that loads the plugins). Plain Java, no web engine.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;

public abstract class WVApiPlugin {

    /** The window whose page made the call. */
    protected Context mContext;

    public void initialize(Context context) {
        mContext = context;
    }

    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
