/*
 * Child-first class loader over the URLs and parent of an existing URLClassLoader; names starting
 * with org.eclipse.jetty.alpn. keep the usual parent-first order, and resources are looked up in
 * its own URLs first.
 */
package com.xk72.util2;

import java.net.URL;
import java.net.URLClassLoader;

public final class FilteringClassLoader extends URLClassLoader {

   public FilteringClassLoader(URLClassLoader loader) {
      super(loader.getURLs(), loader.getParent());
   }

   @Override
   protected final synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      boolean allowed = !name.startsWith("org.eclipse.jetty.alpn.");
      if (allowed) {
         // Defining the class here first means the later super.loadClass finds it already loaded
         // instead of taking the parent's copy; a ClassNotFoundException just falls back to normal
         // parent-first loading.
         if (super.findLoadedClass(name)==null) {
            try {
               findClass(name);
            }
            catch (ClassNotFoundException e) {
               // nop
            }
         }
      }
      return super.loadClass(name, resolve);
   }

   @Override
   public final URL getResource(String name) {
      URL found = super.findResource(name);
      if (found!=null) {
         return found;
      }
      else return super.getResource(name);
   }
}
