/*
 * Supplies client certificates to intercepted HTTPS connections: for a host and port it finds the
 * configured client certificate entries whose location matches, then copies each one's certificate
 * and private key into the caller's KeyStore. An entry with a store alias is read from the
 * certificate store, which must be unlocked; otherwise its file alias is resolved and loaded
 * through the SSL manager's certificate loader. Both paths end in addCertificateEntry.
 * Configuration, managers and error reporting come from the CharlesContext instance on each call.
 */
package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSSLCertificatesConfiguration;
import com.solsavo.config.ClientSslCertificate;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.HostMatcher;
import com.xk72.nflv.KeyEntry;
import com.xk72.proxy.ssl.SslInterceptor;
import com.xk72.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Collection;

public final class SslHostCertificateInstaller implements SslInterceptor {

    /**
     * True as soon as any configured entry matching an https location for this host and port has a
     * certificate configuration; nothing is loaded or checked here.
     */
    @Override
	public boolean hasCertificate(final String host, final int port) {
		final ClientSSLCertificatesConfiguration clientSSLCertificates = CharlesContext.getInstance().getConfiguration().getSslCertificates();
		final Location location = new Location("https", host, port);
		for (final LocationMatch locationMatch : HostMatcher.findMatches(location,clientSSLCertificates.getCertificates())) {
			final ClientSslCertificate clientSslCertificate = (ClientSslCertificate) locationMatch;
			final CertificateConfiguration certificateConfig = clientSslCertificate.getCertificate();
			if (certificateConfig != null) {
				return true;
			}
		}
		return false;
	}

    /**
     * Installs every matching entry with a certificate configuration, so several matches add
     * several key entries; KeyStoreException propagates, while store and loader failures are
     * reported and skipped.
     */
    @Override
	public void install(final String host, final int port, final KeyStore keyStore, final char[] storePassword) throws KeyStoreException {
		final ClientSSLCertificatesConfiguration clientSSLCertificates = CharlesContext.getInstance().getConfiguration().getSslCertificates();
		final Location location = new Location("https", host, port);
		for (final LocationMatch locationMatch : HostMatcher.findMatches(location,clientSSLCertificates.getCertificates())) {
			final ClientSslCertificate clientSslCertificate = (ClientSslCertificate) locationMatch;
			final CertificateConfiguration certificateConfig = clientSslCertificate.getCertificate();
			if (certificateConfig != null) {
				installForConfiguration(clientSslCertificate, host, port, keyStore, storePassword);
			}
		}
	}

	/**
	 * Returns false without installing when there is no configuration, the store is not unlocked,
	 * or loading fails; a non-blank store alias never falls back to the file.
	 */
	private boolean installForConfiguration(
        final ClientSslCertificate clientSslCertificate,
        final String host,
        final int port,
        final KeyStore keyStore,
        final char[] storePassword
    ) throws KeyStoreException {
		final SslManager sslManager = CharlesContext.getInstance().getSslManager();
		final CertificateConfiguration certificateConfiguration = clientSslCertificate.getCertificate();
		if (certificateConfiguration == null) {
			return false;
		}

		if (!TextUtils.isBlank(certificateConfiguration.getStoreAlias())) {
			// stored in the certificate store
			final CertificateStore certificateStore = sslManager.getCertificateStore();
			// Any state but UNLOCKED yields false with no error reported.
			if (certificateStore.getState() == CertificateStore.CertificateStoreState.UNLOCKED) {
				try {
					final KeyEntry keyEntry = certificateStore.getCertificate(certificateConfiguration.getStoreAlias());
					addCertificateEntry(keyStore, storePassword, keyEntry);
					return true;
				} catch (final CertificateStoreException | IOException cse) {
					CharlesContext.getInstance().error("Certificate Store", cse.getMessage(), cse);
					return false;
				}
			} else {
				return false;
			}
		}

		// Individually loaded PKCS12 file
        return installFromCertificateFile(host, port, keyStore, storePassword, sslManager, certificateConfiguration);
    }

    /**
     * Resolves the legacy file alias through the file store and loads it, passing the
     * configuration's name and a connect to host:port description as context for the loader.
     */
    private static boolean installFromCertificateFile(
        final String host,
        final int port,
        final KeyStore keyStore,
        final char[] storePassword,
        final SslManager sslManager,
        final CertificateConfiguration certificateConfiguration
    ) throws KeyStoreException {
        final File file = CharlesContext.getInstance().getFileStore().resolveFile(certificateConfiguration.getFileAlias());
        try {
            final Collection<KeyEntry> keyEntries = sslManager.getCertificateLoader().loadCertificates(file, certificateConfiguration.getName(), "connect to " + host + ":" + port);
            // A null result installs nothing and reports no error.
            if (keyEntries == null) {
                return false;
            }
            for (final KeyEntry keyEntry : keyEntries) {
                addCertificateEntry(keyStore, storePassword, keyEntry);
            }

            return true;
        } catch (final PKCS12CertificateLoaderException pcle) {
            // Reported by message only, with no cause attached.
            CharlesContext.getInstance().error("Certificate Loader", pcle.getMessage());
            return false;
        }
    }

    /**
     * Example: with aliases 1 and 2 taken the loop stops at index 3, so the alias is 3; the key is
     * protected with storePassword and stored with the entry's certificate chain.
     */
    private static void addCertificateEntry(
        final KeyStore keyStore,
        final char[] storePassword,
        final KeyEntry keyEntry
    ) throws KeyStoreException {
        // use the first numeric alias not yet taken in the key store
        int index = 1;
        while (keyStore.containsAlias(index + "")) {
            index++;
        }
        final String alias = index + "";
        keyStore.setCertificateEntry(alias, keyEntry.getCertificate());
        keyStore.setKeyEntry(alias, keyEntry.getPrivateKey(), storePassword, keyEntry.getCertificateChain());
    }

}
