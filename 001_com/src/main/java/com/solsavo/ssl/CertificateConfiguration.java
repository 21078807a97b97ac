/*
 * Holds one client certificate's settings: display name, date added, and a store alias or legacy
 * file alias; Lombok generates accessors whose setters return this for chaining.
 */
package com.solsavo.ssl;

import com.xk72.keystore.KeyEntry;

import java.security.cert.X509Certificate;
import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CertificateConfiguration {

	private String name;

	private Date added;

	/**
	 * @deprecated  identifies a key file in the file store
	 */
	@Deprecated
	private String fileAlias;

	private String storeAlias;

	public CertificateConfiguration() {
	}

	/**
	 * The entry must hold an X509 certificate; fileAlias stays null and added is the creation
	 * time.
	 */
	public CertificateConfiguration(final KeyEntry keyEntry) {
		this.name = CertificateUtils.getCommonName(((X509Certificate)keyEntry.getCertificate()).getSubjectX500Principal());
		this.added = new Date();
		this.storeAlias = keyEntry.getAlias();
	}

}
