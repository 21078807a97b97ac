/*
 * Finds tool providers among the jar files in a plugins directory, resolved against the working
 * directory. A class loader over those jars is built lazily on first use and cached in a static
 * field. If the directory is absent, no loader is made and the list is empty, and the directory is
 * checked again on the next call.
 */
package com.solsavo;

import com.solsavo.lib.ServiceProviders;
import com.solsavo.tools.spi.CharlesToolProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.PluginManager")
public final class PluginLoader {

  private static ClassLoader pluginClassLoader;

  public static List<CharlesToolProvider> loadToolProviders() {
    ClassLoader cl = getPluginClassLoader();
    // No plugins directory means no providers and no class loader.
    if (cl == null)
      return Collections.emptyList();
    Iterator<CharlesToolProvider> providers =
        ServiceProviders.loadProviders(CharlesToolProvider.class, new ClassLoader[]{cl});
    List<CharlesToolProvider> list = new ArrayList<>();
    while (providers.hasNext())
      list.add(providers.next());
    return list;
  }

  private static ClassLoader getPluginClassLoader() {
    if (pluginClassLoader == null) {
      File plugins = new File("plugins");
      if (plugins.exists()) {
        File[] pluginFiles = plugins.listFiles(new JarFileFilter());
        // The array matches the listed jars one for one; a jar whose URL cannot be formed is
        // logged, and its slot is left unset.
        final URL[] urls = new URL[pluginFiles.length];
        for (int i = 0; i < pluginFiles.length; i++) {
          try {
            urls[i] = pluginFiles[i].toURI().toURL();
          } catch (MalformedURLException e) {
            log.warn(e.toString(), e);
          }
        }
        pluginClassLoader = new URLClassLoader(urls);
      }
    }
    return pluginClassLoader;
  }

}
