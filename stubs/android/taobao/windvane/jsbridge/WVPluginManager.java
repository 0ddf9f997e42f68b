/*
 * Stand-in for the hybrid web container's plugin registry and the path that hands a page's call
 * (plugin name, action, params) to a new instance of the registered plugin, bound to the window
 * whose page made the call.
 */
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {

    private static final Map<String, Class<? extends WVApiPlugin>> PLUGINS = new HashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass) {
        PLUGINS.put(name, pluginClass);
    }

    /**
     * A page's call: answers reach page. Returns what the plugin's execute returned; an unknown
     * plugin answers error and returns false.
     */
    public static boolean call(Context window, String name, String action, String params,
                               ValueCallback<String> page) {
        WVCallBackContext callback = new WVCallBackContext(page);
        Class<? extends WVApiPlugin> pluginClass = PLUGINS.get(name);
        if (pluginClass == null) {
            callback.error("no plugin " + name);
            return false;
        }
        WVApiPlugin plugin;
        try {
            plugin = pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        plugin.initialize(window);
        return plugin.execute(action, params, callback);
    }
}
