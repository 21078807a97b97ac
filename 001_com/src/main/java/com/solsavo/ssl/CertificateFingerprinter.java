/*
 * Computes identifying values for the certificate given to the setter: uppercase hex of its SHA-1
 * and SHA-256 digests, of its subject name and of its full encoding, returned together as a
 * KeychainEntry.
 */
package com.solsavo.ssl;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import lombok.Setter;
import lombok.SneakyThrows;

import org.bouncycastle.util.encoders.Hex;

public final class CertificateFingerprinter {

	@Setter
	private Certificate certificate;

	/**
	 * SneakyThrows rethrows checked digest and encoding exceptions undeclared; a non-X509
	 * certificate fails at the cast below, and a null one fails at the first getEncoded call.
	 */
	@SneakyThrows
	public KeychainEntry computeFingerprints() {
		final X509Certificate x509Certificate = (X509Certificate) this.certificate;

		String fingerprintSha1, fingerprintSha256, subject, fingerprint;
		MessageDigest md;

		Certificate cert = this.certificate;
		md = MessageDigest.getInstance("SHA-1");
		md.update(cert.getEncoded());
		fingerprintSha1 = Hex.toHexString(md.digest()).toUpperCase();

		cert = this.certificate;
		md = MessageDigest.getInstance("SHA-256");
		md.update(cert.getEncoded());
		fingerprintSha256 = Hex.toHexString(md.digest()).toUpperCase();

		byte[] encoded = x509Certificate.getSubjectX500Principal().getEncoded();
		// Skips the first three bytes of the encoded subject before hex conversion.
		subject = Hex.toHexString(encoded, 3, encoded.length - 3).toUpperCase();
		fingerprint = Hex.toHexString(x509Certificate.getEncoded()).toUpperCase();

		return new KeychainEntry(fingerprintSha1, fingerprintSha256, subject, fingerprint);
	}

}
