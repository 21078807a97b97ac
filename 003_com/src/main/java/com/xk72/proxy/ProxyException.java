package com.xk72.proxy;

/**
 * A transaction could not be proxied. Listeners throw it (or a subclass) from receivedRequest to
 * stop a request; the handlers report it to the client as an error.
 */
public class ProxyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProxyException() {
		super();
	}

	public ProxyException(String message) {
		super(message);
	}

	public ProxyException(Throwable cause) {
		super(cause);
	}

	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
