package com.xk72.proxy.http;

/**
 * The HTTP request methods offered where a method is chosen (compose, breakpoints).
 */
public final class HttpMethods {

	public static final String[] ALL = { "GET", "POST", "PUT", "DELETE", "PATCH", "HEAD", "OPTIONS", "TRACE", "CONNECT" };

	private HttpMethods() {
	}
}
