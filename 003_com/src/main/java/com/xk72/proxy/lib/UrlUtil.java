package com.xk72.proxy.lib;

import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Utilities for constructing URLs with a dummy URL stream handler instead of
 * Java's built-in stream handlers.
 */
public final class UrlUtil {
	/**
	 * Lets URLs be built for any scheme without a JDK protocol handler; opening a connection
	 * through one always throws.
	 */
	private static class DummyHandler extends URLStreamHandler
	{
		protected URLConnection openConnection(URL u) throws MalformedURLException
		{
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * Shared dummy URL stream handler.
	 */
	private static final DummyHandler handler = new DummyHandler();

	/**
	 * Create a new URL from the given specification, using a null context and
	 * the internal dummy stream handler.
	 * 
	 * @param spec
	 *            The URL string.
	 * @see #newUrl(String, String, int, String)
	 */
	public static URL newUrl(String spec) throws MalformedURLException {
		// Supplying a handler skips the JVM's protocol lookup, so schemes without a registered
		// handler still parse.
		return new URL(null, spec, handler);
	}

	/**
	 * Create a URL object from the specified <code>protocol</code>,
	 * <code>host</code>, <code>port</code> number, and <code>file</code> using
	 * the internal dummy stream handler.
	 *
	 * @param protocol
	 *            The name of the protocol to use.
	 * @param host
	 *            The name of the host.
	 * @param port
	 *            The port number on the host.
	 * @param file
	 *            The file on the host.
	 * @throws RuntimeException
	 *             Wrapping a {@link java.net.MalformedURLException} if the URL
	 *             cannot be created.
	 */
	public static URL newUrl(String protocol, String host, int port, String file) {
		try {
			return new URL(protocol, host, port, file, handler);
		} catch (MalformedURLException ex) {
			// Wrapped unchecked so callers with literal parts need no try block.
			throw new RuntimeException(ex);
		}
	}

	public static URL toUrl(URI uri) throws MalformedURLException {
		// Relative URIs are rejected before conversion because a null context cannot resolve them.
		if (!uri.isAbsolute())
			throw new IllegalArgumentException("URI is not absolute");
		return newUrl(uri.toString());
	}

	/**
	 * Returns the scheme's default port and ignores any explicit port in the URL. Unknown
	 * protocols fall back to the URL's default, else -1.
	 */
	public static int getPortOf(URL url) {
		try {
			return HttpUtils.defaultPort(url.getProtocol());
		} catch (UnsupportedProtocolException ex) {
			try {
				return url.getDefaultPort();
			} catch (UnsupportedOperationException exx) {
			}
		}
		return -1;
	}
}
