/*
 * Shared parent of the bridge plugins here; adds no members to WVApiPlugin.
 */
package com.amap.insight.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;

public abstract class BaseJSBridge extends WVApiPlugin {
}
