/*
 * Checked exception for certificate failures, carrying a message and optionally the underlying
 * cause.
 */
package com.solsavo.ssl;

/**
 * Certificate related exception
 */
public class DefaultCertificateException extends Exception {

	private static final long serialVersionUID = 1L;

	public DefaultCertificateException(final String message) {
		super(message);
	}

	public DefaultCertificateException(final String message, final Throwable t) {
		super(message, t);
	}
}
