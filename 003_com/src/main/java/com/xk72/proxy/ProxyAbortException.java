package com.xk72.proxy;

/**
 * Drops the client connection without sending a response.
 */
public class ProxyAbortException extends ProxyException {

	private static final long serialVersionUID = 1L;

	public ProxyAbortException(String message) {
		super(message);
	}
}
