/*
 * Raised when the store stays locked and cannot be unlocked.
 */
package com.solsavo.ssl;

public class CertificateStoreLockedException extends CertificateStoreException {

  public CertificateStoreLockedException(String message) {
    super(message);
  }

}
