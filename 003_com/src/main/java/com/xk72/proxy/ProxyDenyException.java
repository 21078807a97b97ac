package com.xk72.proxy;

/**
 * Refuses a request: the client receives a 403 error response.
 */
public class ProxyDenyException extends ProxyException {

	private static final long serialVersionUID = 1L;

	public ProxyDenyException(String message) {
		super(message);
	}
}
