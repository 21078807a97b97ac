/*
 * Runs a class's static main method through a given class loader, and builds once a shared loader
 * from the thread's context loader, wrapped in FilteringClassLoader when it is a URLClassLoader.
 * runMain sets the context loader for the call and restores the previous one in finally, even when
 * main throws.
 */
package com.xk72.util2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

public final class ClassRunner {

   private static ClassLoader cachedLoader;

   public static ClassLoader getLoader() {
      if (cachedLoader==null) {
         ClassLoader defaultLoader = Thread.currentThread().getContextClassLoader();
         if (defaultLoader instanceof URLClassLoader) {
            defaultLoader = new FilteringClassLoader((URLClassLoader)defaultLoader);
         }
         cachedLoader = defaultLoader;
      }
      return cachedLoader;
   }

   public static void runMain(String className, String[] args, ClassLoader loader) throws Throwable {
      ClassLoader previous = Thread.currentThread().getContextClassLoader();
      try {
         Thread.currentThread().setContextClassLoader(loader);

         Class<?> cls = loader.loadClass(className);
         Method main = cls.getMethod("main", new Class<?>[] {String[].class});

         try {
            main.invoke(null, new Object[] {args});
         }
         catch (InvocationTargetException e) {
            // Rethrows the exception thrown inside main itself instead of the reflection wrapper,
            // so callers see the original failure.
            throw e.getTargetException();
         }
      }
      finally {
         Thread.currentThread().setContextClassLoader(previous);
      }
   }
}
