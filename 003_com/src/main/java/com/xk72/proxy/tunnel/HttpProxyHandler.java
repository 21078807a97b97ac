/*
 * Handles HTTP traffic that reaches the proxy without an explicit proxy request, for a given
 * remote address and port and an optional host. Before the inherited request-line parsing, it
 * records the remote address and, when no first line exists yet, builds a CONNECT line for the
 * parent to read. setRequestUrl rebuilds path-only or absolute URLs into an absolute URL with a
 * chosen authority before passing them on.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.ClientHello;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.SSLHttpProxyHandler;
import com.xk72.proxy.ssl.SSLSnooper;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpProxyHandler extends SSLHttpProxyHandler {

	private final InetAddress remoteAddress;

	private final int remotePort;

	private final String host;

	public HttpProxyHandler(
			final SocketProxyServer server,
			final Route route,
			final InetAddress remoteAddress,
			final String host,
			final int remotePort) {
		super(server, route);
		this.remoteAddress = remoteAddress;
		this.host = host;
		this.remotePort = remotePort;
	}

	@Override
	protected final String readRequestLine(final ProxyEvent event) {
		// Remote address and port are recorded only when an address was given.
		if (remoteAddress != null) {
			event.setRemoteAddress(remoteAddress);
			event.setRemotePort(remotePort);
		}
		final HttpFields fields = (HttpFields) event.getRequestHeader();
		// Only when no first line is present yet is a CONNECT line filled in; an existing line is
		// left as read.
		if (fields.getFirstLine() == null) {
			final String connectHost;
			if (host != null) {
				connectHost = host;
			} else if (remoteAddress.isLoopbackAddress()) {
				connectHost = "localhost";
			} else {
				// Uses the server name from the peer's TLS ClientHello, or null when none can be
				// read.
				connectHost = extractSniHost(event.getConnection().getPeer());
			}

			if (connectHost != null) {
				fields.setConnect(connectHost, remotePort, "HTTP/1.0");
			} else {
				// With no name found, falls back to the address's reverse-resolved name and marks
				// the host as raw.
				fields.setConnect(remoteAddress.getHostName(), remotePort, "HTTP/1.0");
				event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
			}
		}
		return super.readRequestLine(event);
	}

	/**
	 * Returns the first host_name entry of the server_name extension (type 0), decoded as ASCII.
	 * Returns null if there is no such entry or if any step throws, including reading the hello or
	 * indexing past short data.
	 */
	private static String extractSniHost(final Endpoint endpoint) {
		try {
			final ClientHello snooper = SSLSnooper.readClientHello(endpoint.getReader());
			final List<SSLExtension> extensions = snooper.getExtensions();
			for (final SSLExtension extension : extensions) {
				if (extension.getType() == 0) {
					final byte[] data = extension.getData();

					if (data.length > 0) {
						// server name list: 2-byte list length, then entries of type, 2-byte length and name
						int nameLength = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
						int off = 2;
						int nameType;
						int nameListEnd = nameLength + off;
						// Walks entries up to the declared list end. For example, data 00 0E 00 00
						// 0B followed by an 11-byte name gives list end 16, type 0 and length 11,
						// and returns the name from offset 5.
						while (off < nameListEnd) {
							nameType = data[off++];
							nameLength = ((data[off++] & 0xFF) << 8) + (data[off++] & 0xFF);

							// Entries of any other type are skipped by their length.
							switch (nameType) {
							case 0:
								return new String(data, off, nameLength, StandardCharsets.US_ASCII);
							}
							off += nameLength;
						}
					}
				}
			}
		} catch (final Exception t) {
		}
		return null;
	}

	@Override
	protected final void setRequestUrl(final ProxyEvent event, String url) throws ProxyException {

		final String protocol;
		final String file;

		// A path-only URL is taken as plain http; anything else is parsed as an absolute URL for
		// its scheme and its path with query.
		if (url.startsWith("/")) {
			protocol = "http";
			file = url;
		} else {
			// fully qualified URL
			try {
				final URL u = UrlUtil.newUrl(url);
				protocol = u.getProtocol();
				file = u.getFile();
			} catch (final MalformedURLException e) {
				// A parse failure becomes an unchecked IllegalStateException.
				throw new IllegalStateException("Fully qualified URLs should always parse");
			}
		}

		final String authority;
		// A configured host wins, with the port appended unless it is -1 or the scheme's default;
		// for example host example.org, port 8080 and scheme http give example.org:8080. Otherwise
		// the request's Host header is used as is, and without one, the address name plus the port
		// unless it is -1.
		if (host != null) {
			if (remotePort != -1 && !HttpUtils.isDefaultPort(remotePort, protocol)) {
				authority = host + ":" + remotePort;
			} else {
				authority = host;
			}
		} else {
			final String hostname = event.getRequestHeader().getHost();
			if (hostname == null) {
				authority = remoteAddress.getHostName() +
						(remotePort == -1 ? "" : ":" + remotePort);
			} else {
				authority = hostname;
			}
		}

		url = upgradeScheme(protocol, event.getRequestHeader()) + "://" + authority + file;
		super.setRequestUrl(event, url);
	}
}
