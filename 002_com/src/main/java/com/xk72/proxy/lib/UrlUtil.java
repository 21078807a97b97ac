/*
 * Builds java.net.URL objects for any scheme by passing a handler that cannot open connections, so
 * no scheme handler has to be registered; default ports come from Protocol first.
 */
package com.xk72.proxy.lib;

import com.xk72.proxy.http.Protocol;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Optional;

public final class UrlUtil
{
	private static class DummyHandler extends URLStreamHandler
	{
		protected URLConnection openConnection(URL u) throws MalformedURLException
		{
			throw new UnsupportedOperationException();
		}
	};

	private static final DummyHandler handler = new DummyHandler();

	public static URL parse(String s)
			throws MalformedURLException
	{
		return new URL(null, s, handler);
	}

	public static URL create(String protocol, String host, int port, String file)
	{
		try {
			return new URL(protocol, host, port, file, handler);
		}
		catch (MalformedURLException ioe) { throw new RuntimeException(ioe); }
	}

	public static URL toUrl(URI uri)
		throws MalformedURLException
	{
		if (! uri.isAbsolute())
			throw new IllegalArgumentException("URI is not absolute");
		return parse(uri.toString());
	}
	
	public static int defaultPort(URL url)
	{
		Optional<Protocol> result;
		if ((result = Protocol.fromScheme(url.getProtocol())).isPresent())
			return result.get().defaultPort();
		else
		{
			try {
				// For a URL built here the handler is DummyHandler, whose inherited getDefaultPort
				// returns -1; an UnsupportedOperationException also maps to -1.
				return url.getDefaultPort();
			}
			catch (UnsupportedOperationException ignore) { return -1; }
		}
	}
}
