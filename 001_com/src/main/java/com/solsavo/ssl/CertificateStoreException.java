/*
 * Base checked exception for certificate store failures; the locked, password and uninitialised
 * cases extend it.
 */
package com.solsavo.ssl;

public class CertificateStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificateStoreException(String message) {
		super(message);
	}

	public CertificateStoreException(String message, Throwable cause) {
		super(message, cause);
	}

}
