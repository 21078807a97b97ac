/*
 * Raised when an operation needs the store file but none exists.
 */
package com.solsavo.ssl;

public class CertificateStoreUninitialisedException extends CertificateStoreException {

	public CertificateStoreUninitialisedException(String message) {
		super(message);
	}

}
