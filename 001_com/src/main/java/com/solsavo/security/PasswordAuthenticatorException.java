/*
 * Checked exception raised when a password cannot be obtained, carrying a message and optionally
 * the underlying cause.
 */
package com.solsavo.security;

public class PasswordAuthenticatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordAuthenticatorException(String message) {
		super(message);
	}

	public PasswordAuthenticatorException(String message, Throwable cause) {
		super(message, cause);
	}

}
