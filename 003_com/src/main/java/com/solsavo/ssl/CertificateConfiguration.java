/*
 * Mutable record of one configured certificate: a display name, when it was added, and where its
 * key material lives, either a file alias or an alias in the certificate store; Lombok generates
 * chained setters that return this.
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
	@Deprecated private String fileAlias;
	private String storeAlias;

	public CertificateConfiguration() {
		super();
	}

	/**
	 * Builds a store-backed configuration. The name is the subject's common name, added is the
	 * current time, and fileAlias stays null. The entry's certificate must be an X509Certificate
	 * or the cast fails.
	 */
	public CertificateConfiguration(final KeyEntry entry) {
		super();
		name = CertificateUtils.getCommonName(((X509Certificate) entry.getCertificate()).getSubjectX500Principal());
		added = new Date();
		storeAlias = entry.getAlias();
	}


}
