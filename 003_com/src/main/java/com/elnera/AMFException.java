/*
 * Signals malformed or unsupported AMF data, as an IOException.
 */
package com.elnera;

import java.io.IOException;

public class AMFException extends IOException {
	private static final long serialVersionUID = 1L;

	public AMFException(String message) {
		super(message);
	}
}
