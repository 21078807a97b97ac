package com.xk72.io;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over the same URLs as the given loader that prefers its own
 * classes and resources over the parent's, except for Jetty ALPN classes.
 */
public final class FilteringClassLoader extends URLClassLoader {    
    public FilteringClassLoader(URLClassLoader parent) {
        // Uses the given loader's parent rather than the loader itself, so classes on these URLs
        // can be defined here instead of being delegated upward.
        super(parent.getURLs(), parent.getParent());
    }
    
    @Override
    protected final synchronized Class<?>
    loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
        // Define the class in this loader first, unless it is already loaded or an ALPN class
        if (!name.startsWith("org.eclipse.jetty.alpn.") && findLoadedClass(name) == null) {
            try {
                // The result is discarded. super.loadClass then finds the class through
                // findLoadedClass, and a class missing here falls through to normal parent
                // delegation.
                findClass(name);
            } catch (final ClassNotFoundException e) {
                /* OK */
            }
        }
        
        return super.loadClass(name, resolve);
    }

    @Override
    public final URL getResource(final String name) {
        final URL
        url;
        
        // Looks in this loader's own URLs first, and asks the parent only when the resource is not
        // found there.
        if ((url = findResource(name)) != null) return url;
        
        return super.getResource(name);
    }
}
