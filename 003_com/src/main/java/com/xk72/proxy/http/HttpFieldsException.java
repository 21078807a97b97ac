package com.xk72.proxy.http;

/**
 * The first line or a header of an HTTP message could not be parsed.
 */
public class HttpFieldsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HttpFieldsException(String message) {
		super(message);
	}
}
