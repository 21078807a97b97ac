package com.solsavo.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Reads PEM files: certificates, and private keys in PKCS#8 ("PRIVATE KEY") or the older
 * algorithm-specific form ("RSA PRIVATE KEY", "EC PRIVATE KEY").
 */
public final class PemUtils {
	private static final Pattern PKCS8 = Pattern.compile("-----BEGIN PRIVATE KEY-----([^-]*)-----END PRIVATE KEY-----");

	private PemUtils() {
	}

	/**
	 * Every certificate in the stream, in order; an empty array when there is none.
	 */
	public static X509Certificate[] readCertificates(final InputStream in) throws CertificateException, IOException {
		final Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(in);
		return certificates.toArray(new X509Certificate[0]);
	}

	/**
	 * @param keyAlgorithm the algorithm of the certificate's public key, such as "RSA" or "EC"
	 */
	public static PrivateKey parsePrivateKey(final String pemText, final String keyAlgorithm) throws GeneralSecurityException {
		final Matcher m = PKCS8.matcher(pemText);
		if (m.find()) {
			final byte[] der = Base64.getMimeDecoder().decode(m.group(1).trim());
			return KeyFactory.getInstance(keyAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
		}
		try (PEMParser parser = new PEMParser(new StringReader(pemText))) {
			final Object object = parser.readObject();
			final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
			if (object instanceof PEMKeyPair pair) {
				return converter.getPrivateKey(pair.getPrivateKeyInfo());
			}
			if (object instanceof PrivateKeyInfo info) {
				return converter.getPrivateKey(info);
			}
		} catch (final IOException e) {
			throw new InvalidKeySpecException("Failed to read the private key: " + e.getMessage(), e);
		}
		throw new InvalidKeySpecException("No private key found");
	}
}
