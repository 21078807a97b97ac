package com.xk72.core;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader that copies the URLs of an existing {@link URLClassLoader} and looks up classes and resources
 * in them before delegating to the parent.
 */
public final class ChildClassLoader extends URLClassLoader {
	public ChildClassLoader(URLClassLoader parent) {
		// Uses the original loader's parent rather than the original loader, so the copied URLs
		// take precedence.
		super(parent.getURLs(), parent.getParent());
	}

	@Override
	protected synchronized final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// Classes under org.eclipse.jetty.alpn. stay parent-first. findClass defines the class,
		// and super.loadClass then returns it through findLoadedClass.
		if (!name.startsWith("org.eclipse.jetty.alpn."))
			try {
				if (super.findLoadedClass(name) == null)
					findClass(name);
			} catch (ClassNotFoundException e) {
				// ignore
			}
		return super.loadClass(name, resolve);
	}

	@Override
	public final URL getResource(String name) {
		URL url= super.findResource(name);
		return (url != null ? url : super.getResource(name));
	}
}
