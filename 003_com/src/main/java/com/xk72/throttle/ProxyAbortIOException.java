package com.xk72.throttle;

import java.io.IOException;

/**
 * Thrown by a throttled stream when the throttle drops the transfer (simulated packet loss).
 */
public class ProxyAbortIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public ProxyAbortIOException() {
		super("Connection dropped by throttling");
	}
}
