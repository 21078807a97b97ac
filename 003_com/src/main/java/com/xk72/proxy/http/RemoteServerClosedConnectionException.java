package com.xk72.proxy.http;

import java.io.IOException;

/**
 * The remote server closed the connection before it sent a response.
 */
public class RemoteServerClosedConnectionException extends IOException {

	private static final long serialVersionUID = 1L;

	public RemoteServerClosedConnectionException(String message) {
		super(message);
	}
}
