package com.solsavo.ssl;

/**
 * Exception thrown when certificates cannot be loaded from a PKCS12 file.
 */
public class PKCS12CertificateLoaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public PKCS12CertificateLoaderException(final String message) {
		super(message);
	}

	/**
	 * Use this form to keep the underlying error as the cause.
	 */
	public PKCS12CertificateLoaderException(final String message, final Throwable t) {
		super(message, t);
	}
}
