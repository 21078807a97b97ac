/*
 * Callback notified with the certificate store's new state when it changes.
 */
package com.solsavo.ssl;

public interface CertificateStoreListener {
	void onStateChanged(CertificateStore.CertificateStoreState state);
}
