package com.solsavo.ssl;

import com.xk72.keystore.KeyEntry;

/**
 * Notified with the KeyEntry that was added or removed.
 */
public interface CertificateChangeListener {
	/**
	 * @param keyEntry the added KeyEntry
	 */
	void onCertificateAdded(KeyEntry keyEntry);

	void onCertificateRemoved(KeyEntry keyEntry);
}
