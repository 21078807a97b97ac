/*
 * Checked exception for an expired certificate, with a message and an optional cause.
 */
package com.solsavo.ssl;

public class CertificateExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificateExpiredException(String message) {
		super(message);
	}

	public CertificateExpiredException(String message, Throwable cause) {
		super(message, cause);
	}

}
