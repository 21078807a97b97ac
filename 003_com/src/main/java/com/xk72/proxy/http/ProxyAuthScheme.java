package com.xk72.proxy.http;

/**
 * The URL schemes that the HTTP proxy handles.
 */
public interface ProxyAuthScheme {

	String[] SCHEMES = { "http", "https", "ws", "wss" };
}
