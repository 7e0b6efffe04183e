package com.norvitra.common.plugin;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Vector;

/**
 * Finds plug-ins on the class path: each jar lists its classes in
 * META-INF/services/com.norvitra.common.plugin.Plugin.
 */
public class PluginManager {
    private static Plugin[] plugins;

    /**
     * Loads the plug-ins on the first call and returns the same instances afterwards.
     * @return the plug-ins, an empty array when there are none
     */
    public static synchronized Plugin[] getLoadedPlugins() {
        if (plugins == null) {
            Vector found = new Vector();
            for (Iterator it = ServiceLoader.load(Plugin.class).iterator(); it.hasNext();) found.add(it.next());
            plugins = (Plugin[]) found.toArray(new Plugin[found.size()]);
        }
        return plugins;
    }
}
