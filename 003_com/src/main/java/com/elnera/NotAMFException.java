package com.elnera;

/**
 * The data is not in AMF at all, as opposed to AMF that fails to read.
 */
public class NotAMFException extends AMFException {
	private static final long serialVersionUID = 1L;

	public NotAMFException(String message) {
		super(message);
	}
}
