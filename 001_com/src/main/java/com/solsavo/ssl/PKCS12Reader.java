package com.solsavo.ssl;

import com.xk72.keystore.KeyEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads PKCS#12 files: the secure store and certificate files that the user imports. A wrong
 * password shows as an IOException caused by a security or arithmetic error.
 */
final class PKCS12Reader {

	private PKCS12Reader() {
	}

	static KeyStore loadKeyStore(final File file, final char[] password) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			keyStore.load(in, password);
		}
		return keyStore;
	}

	/**
	 * Every entry that holds a private key and its certificate chain.
	 */
	static List<KeyEntry> loadCertificates(final File file, final char[] password) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		return loadCertificates(file, password, alias -> true);
	}

	static List<KeyEntry> loadCertificates(final File file, final char[] password, final Predicate<String> aliasFilter) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		final KeyStore keyStore = loadKeyStore(file, password);
		final List<KeyEntry> entries = new ArrayList<>();
		for (final Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
			final String alias = aliases.nextElement();
			if (!aliasFilter.test(alias) || !keyStore.isKeyEntry(alias)) {
				continue;
			}
			final Key key = keyStore.getKey(alias, password != null ? password : new char[0]);
			final Certificate[] chain = keyStore.getCertificateChain(alias);
			if (key != null && chain != null) {
				entries.add(new KeyEntry(alias, keyStore.getCertificate(alias), key, chain));
			}
		}
		return entries;
	}
}
