package com.xk72.io;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

public final class ApplicationLauncher {
    private static ClassLoader
    contextLoader;
    
    /**
     * Returns the thread context class loader, wrapped in a FilteringClassLoader
     * when it is a URLClassLoader. The result is computed once and cached.
     */
    public static ClassLoader
    getContextLoader() {
        ClassLoader
        originalLoader;

        // Initialised lazily without locking. The context loader of whichever thread calls first
        // is the one cached for every caller.
        if (contextLoader == null) {
            originalLoader = Thread.currentThread().getContextClassLoader();

            if (originalLoader instanceof URLClassLoader) {
                // The wrapper shares the original's URLs but not the original as its parent.
                contextLoader = new FilteringClassLoader((URLClassLoader) originalLoader);
            } else {
                contextLoader = originalLoader;
            }
        }

        return contextLoader;
    }
    
    /**
     * Runs the main method of the given class with the loader set as the
     * thread context loader for the duration of the call.
     *
     * @param className starting classname; should implement a main method
     * @param args
     * @param loader the loader used to load the class
     * @throws java.lang.Throwable whatever loading or the main method throws
     */
    public static void
    runMain(final String className, final String[] args, final ClassLoader loader) throws Throwable {
        final ClassLoader
        originalLoader;
        
        final Method
        main;
        
        final Class<?>
        cls;
        
        originalLoader = Thread.currentThread().getContextClassLoader();
        
        try {
            // Set before loading, so main and anything it initialises see the given loader.
            Thread.currentThread().setContextClassLoader(loader);

            cls = loader.loadClass(className);

            main = cls.getMethod("main", new Class<?>[]{String[].class});

            try {
                // The receiver is null because main is static. args is wrapped in Object[] so the
                // array is passed as the single String[] parameter instead of being spread as
                // varargs.
                main.invoke(null, new Object[] { args });
            } catch (final InvocationTargetException e) {
                // Unwraps the reflection wrapper, so callers see main's own exception.
                throw e.getTargetException(); // rethrows exception from main
            }
        } finally {
            // Restored even when loading the class, the method lookup or main throws.
            Thread.currentThread().setContextClassLoader(originalLoader);
        }
    }
}
