/*
 * Holds the five parts of a URL as nullable strings, set directly, from an int port, or by
 * parseURL splitting a text form, and toCanoncialString joins them back into that form. The port
 * is a string, so a pattern may carry a glob there, such as "80*". equals and hashCode cover all
 * five parts, and clone gives an independent copy that HostMatcher alters.
 */
package com.xk72.common.net;

import java.io.Serializable;
import java.util.Objects;

/**
 * A location or location pattern: protocol, host, port, path and query. As a pattern, each part may
 * hold glob wildcards ('*', '?'), and a null part matches anything (see HostMatcher).
 */
public class Location implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String protocol;
	private String host;
	private String port;
	private String path;
	private String query;

	public Location() {
	}

	public Location(String protocol, String host) {
		this(protocol, host, (String) null, null, null);
	}

	public Location(String protocol, String host, int port) {
		this(protocol, host, port, null, null);
	}

	public Location(String protocol, String host, int port, String path) {
		this(protocol, host, port, path, null);
	}

	/**
	 * A negative port means no explicit port.
	 */
	public Location(String protocol, String host, int port, String path, String query) {
		// Example: -1 becomes a null port and 8080 becomes "8080".
		this(protocol, host, port < 0 ? null : String.valueOf(port), path, query);
	}

	public Location(String protocol, String host, String port, String path, String query) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		this.query = query;
	}

	/**
	 * Parses "protocol://host:port/path?query"; every part may be left out. An IPv6 host is written
	 * in brackets.
	 */
	public static Location parseURL(String url) {
		final Location l = new Location();
		if (url == null) {
			return l;
		}
		String s = url.trim();
		// The scheme is cut off first, so the colon of "://" is never taken for a port separator.
		final int scheme = s.indexOf("://");
		if (scheme >= 0) {
			l.protocol = emptyToNull(s.substring(0, scheme));
			s = s.substring(scheme + 3);
		}
		// The query is removed before the path is searched, so a '/' inside the query stays in it:
		// "a.com?x=/y" gives host "a.com" and query "x=/y".
		final int q = s.indexOf('?');
		if (q >= 0) {
			l.query = emptyToNull(s.substring(q + 1));
			s = s.substring(0, q);
		}
		final int slash = s.indexOf('/');
		if (slash >= 0) {
			// The path keeps its leading '/'.
			l.path = emptyToNull(s.substring(slash));
			s = s.substring(0, slash);
		}
		final int colon = s.lastIndexOf(':');
		// A port is taken only from a colon after any ']' and, when the host is not bracketed,
		// from the only colon: "[::1]:8080" gives port "8080", while "::1" has two colons and
		// stays the host.
		if (colon >= 0 && colon > s.lastIndexOf(']') && (s.startsWith("[") || s.indexOf(':') == colon)) {
			l.port = emptyToNull(s.substring(colon + 1));
			s = s.substring(0, colon);
		}
		l.host = emptyToNull(s);
		return l;
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getHostAndPort() {
		if (host == null) {
			// Without a host the result is ":port", or null when the port is also missing.
			return port == null ? null : ":" + port;
		}
		return port == null ? host : host + ":" + port;
	}

	/**
	 * This location without its path and query.
	 */
	public Location toHostPattern() {
		return new Location(protocol, host, port, null, null);
	}

	/**
	 * The location as one string, in the form parseURL reads; HostMatcher.forLocation builds
	 * patterns for this form.
	 */
	public String toCanoncialString() {
		final StringBuilder sb = new StringBuilder();
		if (protocol != null) {
			sb.append(protocol).append("://");
		}
		if (host != null) {
			sb.append(host);
		}
		if (port != null) {
			sb.append(':').append(port);
		}
		if (path != null) {
			sb.append(path);
		}
		if (query != null) {
			sb.append('?').append(query);
		}
		return sb.toString();
	}

	@Override
	public Location clone() {
		try {
			// The copy is shallow, which suffices because every field is an immutable String.
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Location)) {
			return false;
		}
		final Location o = (Location) obj;
		return Objects.equals(protocol, o.protocol) && Objects.equals(host, o.host) && Objects.equals(port, o.port)
				&& Objects.equals(path, o.path) && Objects.equals(query, o.query);
	}

	@Override
	public int hashCode() {
		return Objects.hash(protocol, host, port, path, query);
	}

	@Override
	public String toString() {
		return toCanoncialString();
	}
}
