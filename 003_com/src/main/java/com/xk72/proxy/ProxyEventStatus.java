/*
 * Orders the stages of a proxied transaction by integer raw values, so stages can be compared and
 * stored as numbers.
 */
package com.xk72.proxy;

import lombok.Getter;

public enum ProxyEventStatus {

	BEFORE(0),

	RECEIVED_REQUEST_FIRST_LINE(5),
	RECEIVED_REQUEST_URL(10),
	RECEIVED_REQUEST_HEADER(20),
	RESOLVING(23),
	CONNECTING(24),
	CONNECTED(25),
	RECEIVING_REQUEST_BODY(30),
	RECEIVED_REQUEST_BODY(40),

	RECEIVED_RESPONSE_HEADER(50),
	RECEIVING_RESPONSE_BODY(60),
	RECEIVED_RESPONSE_BODY(70),

	COMPLETE(80),
	EXCEPTION(90),
	BLOCKED(100);

	@Getter private final int rawValue;

	private ProxyEventStatus(final int value) {
		rawValue = value;
	}

	/**
	 * Strictly-lower comparison; for example CONNECTING (24) is before CONNECTED (25), but no
	 * stage is before itself.
	 */
	public final boolean before(final ProxyEventStatus p) {
		return rawValue < p.rawValue;
	}

	/**
	 * Linear search over all constants; a number without a constant, such as 15, throws
	 * IllegalArgumentException.
	 */
	public final static ProxyEventStatus fromRawValue(final int status) {
		for (final ProxyEventStatus s : values()) {
			if (s.rawValue == status) {
				return s;
			}
		}
		throw new IllegalArgumentException("Invalid ProxyEventStatus rawValue: " + status);
	}
}
