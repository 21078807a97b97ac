/*
 * Callback that receives each new CertificateStoreState of a certificate store.
 */
package com.solsavo.ssl;

import com.solsavo.ssl.CertificateStore.CertificateStoreState;

@FunctionalInterface
public interface CertificateStoreListener {

	void onStateChanged(CertificateStoreState state);

}
