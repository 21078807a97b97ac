/*
 * Supplies a lazily built, cached class loader and runs a named class's static main method under a
 * given loader, always restoring the thread's original context class loader afterward.
 */
package com.xk72.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

public final class ClassLoaderUtils {
	private static ClassLoader cachedClassLoader;

	public static ClassLoader getLoader() {
		if (cachedClassLoader == null) {
			ClassLoader loader= Thread.currentThread().getContextClassLoader();
			// Only a URLClassLoader is wrapped in a ChildClassLoader, which searches the same URLs
			// before the parent; any other loader is cached as is.
			if (loader instanceof URLClassLoader)
				loader= new ChildClassLoader((URLClassLoader) loader);

			cachedClassLoader= loader;
		}
		return cachedClassLoader;
	}

	public static void runMain(String mainClassname, String[] args, ClassLoader loader) throws Throwable {
		ClassLoader origLoader= Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> mainClass= loader.loadClass(mainClassname);
			Method meth= mainClass.getMethod("main", String[].class);
			try {
				meth.invoke(null, new Object[] { args });
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the exception main itself threw.
				throw e.getTargetException();
			}
		} finally {
			Thread.currentThread().setContextClassLoader(origLoader);
		}
	}
}
