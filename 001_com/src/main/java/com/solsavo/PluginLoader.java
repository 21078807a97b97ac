/*
 * Finds tool provider implementations in jar files under a "plugins" directory. A class loader
 * over those jars is built once and cached in a static field. loadToolProviders asks
 * ServiceLoaderHelper for every provider visible through that loader and copies them into a new
 * list. If the directory is missing, the result is an empty list.
 */
package com.solsavo;

import com.solsavo.lib.ServiceLoaderHelper;
import com.solsavo.tools.spi.CharlesToolProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@lombok.extern.slf4j.Slf4j(topic = "com.solsavo.PluginManager")
public final class PluginLoader {
    private static ClassLoader pluginClassLoader;

    public static List<CharlesToolProvider> loadToolProviders() {
        final ClassLoader pluginClassLoader = getPluginClassLoader();
        if (pluginClassLoader == null) {
            return Collections.emptyList();
        }
        
        // The iterator is drained into a list, so callers get a list they can traverse more than
        // once.
        final Iterator<CharlesToolProvider> providers = ServiceLoaderHelper.loadServices(CharlesToolProvider.class, new ClassLoader[]{pluginClassLoader});
        List<CharlesToolProvider> providersList = new ArrayList<>();
        while (providers.hasNext()) {
            providersList.add(providers.next());
        }
        return providersList;
    }

    // Lazily builds a class loader over the jars in the "plugins" directory
    private static ClassLoader getPluginClassLoader() {
        File pluginDir;
        // "plugins" is resolved against the process working directory; if it is absent nothing is
        // cached, and the check runs again on the next call.
        if (pluginClassLoader == null && (pluginDir = new File("plugins")).exists()) {
            File[] jars = pluginDir.listFiles(new JarFileFilter());
            URL[] urls = new URL[jars.length];
            for (int i = 0; i < jars.length; i++) {
                try {
                    urls[i] = jars[i].toURI().toURL();
                } catch (MalformedURLException e) {
                    // A jar whose URL cannot be formed is only logged, and the loop moves on to
                    // the next jar.
                    log.warn(e.toString(), e);
                }
            }

            pluginClassLoader = new URLClassLoader(urls);
        }
        return pluginClassLoader;
    }

    
}
