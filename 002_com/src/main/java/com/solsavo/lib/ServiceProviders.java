package com.solsavo.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads META-INF/services lists and caches providers per service name for the life of the class.
 */
public final class ServiceProviders {
	private static HashMap<String, List<?>> cache = new HashMap<String, List<?>>();

	public static synchronized <T> Iterator<T> loadProviders(Class<T> spClass, ClassLoader[] classLoaders) {
		String lookupName = "META-INF/services/" + spClass.getName();
		List<T> providers = (List<T>) cache.get(lookupName);

		if(providers != null) {
			return providers.iterator();
		}

		providers = new ArrayList<T>();
		// The list is cached before loading. Later calls return it as is, even if empty, and a
		// lookup is never retried.
		cache.put(lookupName, providers);

		for(ClassLoader classLoader : classLoaders) {
			try {
				// first search for resources matching the lookup name
				Enumeration<URL> serviceURLs = classLoader.getResources(lookupName);
				// Every matching file from each loader is read, and a file that fails to read is
				// skipped.
				if(serviceURLs.hasMoreElements()) {
					// we found resources matching the lookup name so load them
					while (serviceURLs.hasMoreElements()) {
						try {
							URL serviceURL = serviceURLs.nextElement();
							Reader reader = new InputStreamReader(serviceURL.openStream(), "UTF-8");
							try {
								loadProvidersFrom(reader, classLoader, providers);
							} finally {
								reader.close();
							}
						} catch(Exception e) {
							// ignore resources that can't be read
						}
					}
				} else {
					InputStream in = classLoader.getResourceAsStream(lookupName);

					// failed to find a resource/file location for the lookup name,
					// second try, strip the package and search again.
					if(in == null) {
						// Strips up to the last '.', so "META-INF/services/com.x.Foo" becomes
						// "Foo". lookupName itself is kept whole for the remaining class loaders.
						String shortName = lookupName.substring(lookupName.lastIndexOf('.') + 1);
						in = classLoader.getResourceAsStream(shortName);
					}

					if(in != null) {
						Reader reader = new InputStreamReader(in, "UTF-8");
						try {
							loadProvidersFrom(reader, classLoader, providers);
						} finally {
							reader.close();
						}
					}
				}
			} catch(IOException ioe) {
				// failed to read the lookup file, continue with the next class loader
			}
		}

		return providers.iterator();
	}

	private static <T> void loadProvidersFrom(Reader spListFile, ClassLoader classLoader, List<T> providers) throws IOException {
		// Classes specified in the special service provider list are always assumed
		// to have a default ctor
		BufferedReader reader = new BufferedReader(spListFile);
		// '#' starts a comment and blank lines are skipped. A class that fails to load or has no
		// usable no-arg constructor is skipped silently.
		String line = reader.readLine();
		while(line != null) {
			try {
				int pos = line.indexOf('#');
				if(pos != -1) {
					line = line.substring(0, pos);
				}
				line = line.trim();
				if(line.length() > 0) {
					Class c = classLoader.loadClass(line);
					T sp = (T)c.getDeclaredConstructor().newInstance();
					providers.add(sp);
				}
			} catch(Exception e) {
				// ignore this entry
			}
			line = reader.readLine();
		}
	}
}
