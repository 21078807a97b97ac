/*
 * Raised when an entered password cannot open the store.
 */
package com.solsavo.ssl;

public class CertificateStorePasswordException extends CertificateStoreException {

  public CertificateStorePasswordException(String message) {
    super(message);
  }

}
