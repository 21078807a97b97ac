package com.xk72.proxy.http;

import java.util.Optional;

/**
 * The URL schemes the proxy carries, with their default ports.
 */
public enum Protocol {
	HTTP("http", 80, false), HTTPS("https", 443, true), WS("ws", 80, false), WSS("wss", 443, true);

	private final String protocol;
	private final int defaultPort;
	private final boolean secure;

	Protocol(String protocol, int defaultPort, boolean secure) {
		this.protocol = protocol;
		this.defaultPort = defaultPort;
		this.secure = secure;
	}

	public String protocol() {
		return protocol;
	}

	public int defaultPort() {
		return defaultPort;
	}

	public boolean isSecure() {
		return secure;
	}

	/**
	 * The protocol for a scheme name, ignoring case; empty for null or an unknown scheme.
	 */
	public static Optional<Protocol> fromName(String name) {
		for (Protocol p : values()) {
			if (p.protocol.equalsIgnoreCase(name)) {
				return Optional.of(p);
			}
		}
		return Optional.empty();
	}
}
