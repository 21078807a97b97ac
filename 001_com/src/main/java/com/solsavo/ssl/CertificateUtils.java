package com.solsavo.ssl;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate checks and names used when certificates are imported and shown.
 */
public final class CertificateUtils {

	private CertificateUtils() {
	}

	/**
	 * The common name (CN) of the principal, or its whole name when it has none.
	 */
	public static String getCommonName(final X500Principal principal) {
		try {
			for (final Rdn rdn : new LdapName(principal.getName(X500Principal.RFC2253)).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return String.valueOf(rdn.getValue());
				}
			}
		} catch (final InvalidNameException e) {
			// fall through to the full name
		}
		return principal.getName();
	}

	/**
	 * The name a certificate is listed under: its common name.
	 */
	public static String getDisplayName(final X500Principal principal) {
		return getCommonName(principal);
	}

	/**
	 * Whether each certificate in the chain is signed by the next one.
	 */
	public static boolean verifyChain(final Certificate[] chain) throws GeneralSecurityException {
		for (int i = 0; i + 1 < chain.length; i++) {
			try {
				chain[i].verify(chain[i + 1].getPublicKey());
			} catch (final SignatureException | InvalidKeyException e) {
				return false;
			}
		}
		return true;
	}

	public static boolean matchesCertificate(final Certificate certificate, final PrivateKey privateKey) throws GeneralSecurityException {
		return matchesPublicKey(certificate.getPublicKey(), privateKey);
	}

	/**
	 * Whether the private key belongs to the public key: a test text signed with the one must
	 * verify with the other.
	 */
	public static boolean matchesPublicKey(final PublicKey publicKey, final PrivateKey privateKey) throws GeneralSecurityException {
		if (!publicKey.getAlgorithm().equals(privateKey.getAlgorithm())) {
			return false;
		}
		final String algorithm = switch (publicKey.getAlgorithm()) {
			case "EC" -> "SHA256withECDSA";
			case "DSA" -> "SHA256withDSA";
			case "Ed25519", "Ed448", "EdDSA" -> publicKey.getAlgorithm();
			default -> "SHA256with" + publicKey.getAlgorithm();
		};
		final byte[] data = "key check".getBytes(StandardCharsets.US_ASCII);
		final Signature signer = Signature.getInstance(algorithm);
		signer.initSign(privateKey);
		signer.update(data);
		final byte[] signature = signer.sign();
		final Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(publicKey);
		verifier.update(data);
		return verifier.verify(signature);
	}
}
