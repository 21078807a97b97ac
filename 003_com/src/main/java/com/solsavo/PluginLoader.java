/*
 * Discovers CharlesToolProvider services in jar files found in a "plugins" directory resolved
 * against the working directory. getPluginClassLoader() builds one URLClassLoader over the files
 * that JarFileFilter accepts and caches it in a static field. loadProviders() hands that loader to
 * ServiceFinder and collects every provider it yields. When the directory is absent, the result is
 * an empty list.
 */
package com.solsavo;

import com.solsavo.lib.ServiceFinder;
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

    /**
     * Stays null until a plugins directory is first found; after that, every call reuses the same
     * loader, so jars added later are not picked up.
     */
    private static ClassLoader pluginClassLoader;


    public static List<CharlesToolProvider> loadProviders() {
        final ClassLoader pluginClassLoader;
        if ((pluginClassLoader = getPluginClassLoader()) == null)
            return Collections.emptyList();

        final Iterator<CharlesToolProvider> iterator = ServiceFinder.loadServices(CharlesToolProvider.class, new ClassLoader[]{pluginClassLoader});
        final List<CharlesToolProvider> providers = new ArrayList<CharlesToolProvider>();
        while (iterator.hasNext())
            providers.add(iterator.next());
        return providers;
    }


    private static ClassLoader getPluginClassLoader() {
        final File pluginsDir;
        if (pluginClassLoader == null && (pluginsDir = new File("plugins")).exists()) {
            final File[] jarFiles = pluginsDir.listFiles(new JarFileFilter());
            final URL[] urls = new URL[jarFiles.length];
            for (int i = 0; i < jarFiles.length; i++) {
                try {
                    urls[i] = jarFiles[i].toURI().toURL();
                } catch (final MalformedURLException e) {
                    log.warn(e.toString(), e);
                }
            }
            pluginClassLoader = new URLClassLoader(urls);
        }
        return pluginClassLoader;
    }
}
