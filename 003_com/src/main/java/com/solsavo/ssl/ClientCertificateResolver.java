/*
 * Supplies client certificates for outgoing TLS connections by turning host and port into an https
 * Location and matching it against the configured client certificate entries.
 * hasClientCertificates only reports whether any match carries a certificate configuration, while
 * addClientCertificates copies the matching keys into the caller's key store. Each configuration
 * loads either from the certificate store by alias, which needs the store unlocked, or from a file
 * resolved through the file store. Every method reads the shared context from
 * CharlesContext.getInstance(), and loading problems are reported to it rather than thrown, except
 * KeyStoreException.
 */
package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.ssl.CertificateStore.CertificateStoreState;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.keystore.KeyEntry;
import com.xk72.proxy.ssl.ClientCertificateProvider;
import com.xk72.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;

public final class ClientCertificateResolver implements ClientCertificateProvider {

	public ClientCertificateResolver() {
		super();
	}

	@Override
	public final boolean hasClientCertificates(final String host, final int port) {
		final CharlesContext ctx;
		ctx = CharlesContext.getInstance();
		// Without an application context there is no configuration to consult, so no host has
		// client certificates.
		if (ctx == null) {
			return false;
		}
		final ClientSSLCertificatesConfiguration sslCertificatesConfiguration;
		sslCertificatesConfiguration = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
		final Collection<LocationMatch> clientSslCertificates;
		// The protocol is always https. Each match is cast to ClientSslCertificate, so the
		// configured list must hold only that type.
		clientSslCertificates = HostMatcher.findMatches(new Location("https", host, port), sslCertificatesConfiguration.getCertificates());
		for (final LocationMatch locationMatch : clientSslCertificates) {
			// A matching entry without a certificate configuration does not count; the first entry
			// that has one returns true.
			if (((ClientSslCertificate) locationMatch).getCertificate() != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void addClientCertificates(final String host, final int port, final KeyStore clientKeyStore, final char[] clientKeyStorePassword) throws KeyStoreException {
		final CharlesContext ctx;
		ctx = CharlesContext.getInstance();
		if (ctx == null) {
			return;
		}
		final ClientSSLCertificatesConfiguration sslCertificatesConfiguration;
		sslCertificatesConfiguration = ctx.getConfiguration().getClientSSLCertificatesConfiguration();
		final Collection<LocationMatch> clientSslCertificates;
		clientSslCertificates = HostMatcher.findMatches(new Location("https", host, port), sslCertificatesConfiguration.getCertificates());
		// Every match with a certificate is imported, so several matching rules add several
		// entries to the same key store, each under its own numeric alias.
		for (final LocationMatch locationMatch : clientSslCertificates) {
			if (((ClientSslCertificate) locationMatch).getCertificate() != null) {
				importClientCertificate((ClientSslCertificate) locationMatch, host, port, clientKeyStore, clientKeyStorePassword);
			}
		}
	}

	/**
	 * Returns true only when key material was added. A non-blank store alias selects the
	 * certificate store, and a blank one falls back to the file alias.
	 */
	private boolean importClientCertificate(final ClientSslCertificate locationMatch, final String host, final int port, final KeyStore keyStore, final char[] clientKeyStorePassword) throws KeyStoreException {
		final SslManager sslManager;
		sslManager = CharlesContext.getInstance().getSslManager();
		final CertificateConfiguration certificateConfiguration;
		certificateConfiguration = locationMatch.getCertificate();
		if (certificateConfiguration == null) {
			return false;
		} else if (!StringUtils.isBlank(certificateConfiguration.getStoreAlias())) {
			final CertificateStore certificateStore;
			certificateStore = sslManager.getCertificateStore();
			// A locked store gives false with no error reported, so the certificate is skipped for
			// this connection.
			if (certificateStore.getState() == CertificateStoreState.UNLOCKED) {
				try {
					addCertificateToKeyStore(keyStore, clientKeyStorePassword, certificateStore.getCertificate(certificateConfiguration.getStoreAlias()));
					return true;
				} catch (CertificateStoreException | IOException e) {
					CharlesContext.getInstance().error("Certificate Store", e.getMessage(), e);
					return false;
				}
			}
			return false;
		} else {
			return importCertificatesFromFile(host, port, keyStore, clientKeyStorePassword, sslManager, certificateConfiguration);
		}
	}

	/**
	 * Loads every entry from the configured file and adds each one. The loader receives the
	 * certificate name and a reason such as "connect to example.com:443", built from host and
	 * port.
	 */
	private static boolean importCertificatesFromFile(final String host, final int port, final KeyStore keyStore, final char[] clientKeyStorePassword, final SslManager sslManager, final CertificateConfiguration certificateConfiguration) throws KeyStoreException {
		final File certFile;
		certFile = CharlesContext.getInstance().getFileStore().resolveFile(certificateConfiguration.getFileAlias());
		try {
			final Collection<KeyEntry> keyEntries;
			keyEntries = sslManager.getCertificateLoader().loadCertificates(certFile, certificateConfiguration.getName(), "connect to " + host + ":" + port);
			// A null collection is treated as nothing loaded.
			if (keyEntries == null) {
				return false;
			}
			for (final KeyEntry entry : keyEntries) {
				addCertificateToKeyStore(keyStore, clientKeyStorePassword, entry);
			}
			return true;
		} catch (final PKCS12CertificateLoaderException e) {
			CharlesContext.getInstance().error("Certificate Loader", e.getMessage());
			return false;
		}
	}

	/**
	 * Stores the entry under the lowest unused numeric alias counting from 1; the empty loop only
	 * advances i. With aliases "1" and "2" present, the loop stops at 3 and "3" is used. The
	 * certificate, and then the key with its chain, are written under that alias, the key
	 * protected by the caller's key store password.
	 */
	private static void addCertificateToKeyStore(final KeyStore keyStore, final char[] clientKeyStorePassword, final KeyEntry entry) throws KeyStoreException {
		int i;
		for (i = 1; keyStore.containsAlias("" + i); i++) {
		}
		final String alias;
		alias = "" + i;
		keyStore.setCertificateEntry(alias, entry.getCertificate());
		keyStore.setKeyEntry(alias, entry.getPrivateKey(), clientKeyStorePassword, entry.getCertificateChain());
	}

}
