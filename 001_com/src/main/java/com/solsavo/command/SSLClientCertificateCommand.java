/*
 * Implements the ssl client-certs subcommands, dispatching on the first argument to add, remove,
 * enable, disable, list or clear client certificates bound to a host location. Adding reads either
 * a PKCS#12 file through CertificateFileLoader or a PEM certificate plus a PEM key through
 * PemUtils. It stores the resulting KeyEntry in the SSL manager's certificate store and appends an
 * enabled ClientSslCertificate to the configuration list. Remove and clear delete each entry's
 * stored file and store entry, and every path that changes certificates calls saveConfig
 * afterwards. setContext must run before execute, and failures surface as CommandException
 * subclasses that separate missing files, bad passwords and certificate store states.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.security.ConstantPasswordAuthenticator;
import com.solsavo.security.StoringPasswordAuthenticator;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateFileLoader;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.CertificateStoreLockedException;
import com.solsavo.ssl.CertificateStorePasswordException;
import com.solsavo.ssl.CertificateStoreUninitialisedException;
import com.solsavo.ssl.PKCS12CertificateLoaderException;
import com.solsavo.ssl.PemUtils;
import com.xk72.common.net.Location;
import com.xk72.keystore.KeyEntry;
import com.xk72.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public final class SSLClientCertificateCommand implements Command {

	/**
	 * Arguments after the command words: index 0 is the action, index 1 the host[:port] location
	 * for add, remove, enable and disable, and indexes 2 and 3 the certificate file and the
	 * password or key file for add.
	 */
	private final String[] args;
	/**
	 * Null until setContext is called, and every action except usage errors dereferences it.
	 */
	private CharlesContext context;

	/**
	 * The array is kept as given; nothing is parsed or validated until execute.
	 */
	public SSLClientCertificateCommand(String[] args) {
		this.args = args;
	}
	
	@Override
	public final boolean execute() throws CommandException {
		// With no action at all, usage is printed and false is returned instead of throwing.
		if(this.args.length == 0) {
			SSLClientCertificateCommand.printUsage();
			return false;
		}

		String action = this.args[0];

		if("add".equals(action)) {
			// Expects
			// ssl client-certs add <host>[:port] <cert.p12> <password>
			// ssl client-certs add <host>[:port] <cert.pem> <key.pem>

			if(this.args.length != 4) {
				// Both add forms need exactly four arguments, for example add <host> cert.pem
				// key.pem, so a missing password or key file only prints usage.
				SSLClientCertificateCommand.printUsage();
				return false;
			}

			File f = new File(this.args[2]);

			// The format is chosen from the case-insensitive suffix of the third argument, so
			// cert.P12 takes the PKCS#12 route; the fourth argument is then read as a password or
			// as a key file accordingly.
			if(f.getName().toLowerCase().endsWith(".p12")) {
				return this.importPkcs12Certificate(f);
			} else if(f.getName().toLowerCase().endsWith(".pem")) {
				return this.importPemCertificate(f);
			} else {
				// Any other suffix is an error, not a usage message.
				throw new CommandException("Unknown certificate file suffix: " + f.getName());
			}
		} else if("remove".equals(action)) {
			if(this.args.length != 2) {
				SSLClientCertificateCommand.printUsage();
				return false;
			}

			// Parsed with Location.parseURL just as addCertificate parses it, so matching uses
			// Location equality rather than the raw text typed.
			final Location location = Location.parseURL(this.args[1]);

			List<ClientSslCertificate> certificates = this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates();
			// Matches are collected into a separate list first, so the configuration list is not
			// modified while it is being streamed.
			List<ClientSslCertificate> removed = certificates.stream()
					.filter(certificate -> location.equals(certificate.getLocation()))
					.collect(Collectors.toList());

			if(!removed.isEmpty()) {
				certificates.removeAll(removed);
				// Cleanup runs only for the removed entries, and store errors are swallowed inside
				// deleteCertificates, so the configuration is still saved.
				this.deleteCertificates(removed);
				System.out.println("Removed certificate(s) matching " + location);
				this.context.saveConfig();

				return true;
			} else {
				// When nothing matched, the message goes to stderr and control falls through to
				// return false.
				System.err.println("No matching certificates found");
			}
		} else if("enable".equals(action)) {
			// Enable and disable share one helper, which checks its own argument count.
			return this.setCertificatesEnabled(true);
		} else if("disable".equals(action)) {
			return this.setCertificatesEnabled(false);
		} else if("list".equals(action)) {
			// One tab-separated line per entry: location, certificate name and state, with
			// <Missing> when the entry has no certificate configuration; any extra arguments are
			// ignored.
			for(ClientSslCertificate cert : this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates()) {
				System.out.println(String.format("%s\t%s\t%s",
						cert.getLocation(),
						cert.getCertificate() != null ? cert.getCertificate().getName() : "<Missing>",
						cert.isEnabled() ? "Enabled" : "Disabled"));
			}

			return true;
		} else if("clear".equals(action)) {
			// Files and store entries are deleted before the list is emptied, because
			// deleteCertificates iterates over that same list.
			this.deleteCertificates(this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates());
			this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().clear();
			this.context.saveConfig();
			System.out.println("Cleared all client certificates");

			return true;
		} else {
			// An unknown action falls through to the final return false.
			System.err.println("Unsupported command: " + action);
		}

		return false;
	}

	/**
	 * Usage goes to stderr; list and clear take no arguments, so they have no usage lines of their
	 * own.
	 */
	private static void printUsage() {
		System.err.println("Usage: ssl client-certs <command>");
		System.err.println();
		System.err.println("Commands: add, remove, enable, disable, list, clear");
		System.err.println();
		System.err.println("Add a certificate");
		System.err.println(" ssl client-certs add <host>[:port] <file.p12> <password>");
		System.err.println(" ssl client-certs add <host>[:port] <cert.pem> <key.pem>");
		System.err.println();
		System.err.println("Remove certificate");
		System.err.println(" ssl client-certs remove <host>[:port]");
		System.err.println();
		System.err.println("Enable / disable certificate");
		System.err.println(" ssl client-certs enable <host>[:port]");
		System.err.println(" ssl client-certs disable <host>[:port]");
	}

	/**
	 * Reads every certificate in the PEM certificate file, parses the key using the first
	 * certificate's public key algorithm, and stores them as one key entry for args[1]; args[3]
	 * must also end in .pem.
	 */
	private boolean importPemCertificate(File certificateFile) throws CommandException {
		String host = this.args[1];
		File keyFile = new File(this.args[3]);

		if(!keyFile.getName().toLowerCase().endsWith(".pem")) {
			throw new CommandException("Unknown private key file suffix: " + keyFile.getName());
		}

		// Existence is checked first so that a missing file reports its full path through
		// CertificateNotFoundCommandException.
		if(!certificateFile.exists()) {
			throw new CertificateNotFoundCommandException("Certificate file not found: " + certificateFile);
		} else if(!keyFile.exists()) {
			throw new CertificateNotFoundCommandException("Key file not found: " + keyFile);
		}

		X509Certificate[] certificates;

		try (InputStream certificateStream = new BufferedInputStream(new FileInputStream(certificateFile))) {
			certificates = PemUtils.readCertificates(certificateStream);

			// A file with no certificate blocks is rejected here, since certificates[0] is used
			// below as the leaf.
			if(certificates.length == 0) {
				throw new CommandException("No certificates found: " + certificateFile);
			}
		} catch(FileNotFoundException e) {
			// Caught before IOException because FileNotFoundException is a subclass; it covers a
			// file that disappears after the exists check.
			throw new CertificateNotFoundCommandException("Certificate file not found: " + e.getMessage());
		} catch(CertificateException e) {
			throw new InvalidCertificateCommandException(e.getMessage());
		} catch(IOException e) {
			throw new CommandException("Failed to load certificate: " + e.getMessage());
		}

		PrivateKey key;

		try(InputStream keyStream = new BufferedInputStream(new FileInputStream(keyFile))) {
			// The first certificate is treated as the leaf, and its public key algorithm, for
			// example RSA or EC, tells PemUtils how to decode the key.
			Certificate cert = certificates[0];
			String keyAlgorithm = cert.getPublicKey().getAlgorithm();

			// The key file is read whole as US-ASCII text before parsing.
			key = PemUtils.parsePrivateKey(FileUtils.readTextCharset(keyStream, StandardCharsets.US_ASCII), keyAlgorithm);
		} catch(GeneralSecurityException e) {
			throw new CommandException("Failed to load private key: " + e.getMessage());
		} catch(FileNotFoundException e) {
			throw new CertificateNotFoundCommandException("Private key file not found: " + e.getMessage());
		} catch(IOException e) {
			throw new CommandException("Failed to load private key: " + e.getMessage());
		}

		try {
			// The entry is labelled "imported", with the first certificate as the leaf and the
			// whole array as its chain.
			KeyEntry entry = new KeyEntry("imported", certificates[0], key, certificates);
			ClientSslCertificate sslCertificate;

			try {
				sslCertificate = this.addCertificate(entry, host);
			} catch(IOException e) {
				throw new CommandException("Failed to access the certificate store due to an IO error: " + e.getMessage());
			}

			// The configuration is saved only after both the store and the list have been updated.
			this.context.saveConfig();

			System.out.println("Imported certificate " + sslCertificate.getCertificate().getName() + " for " + sslCertificate.getLocation());

			return true;
		} catch(CertificateStoreLockedException e) {
			throw new CertificateStoreLockedCommandException("The certificate store is locked with a password that is not saved.\nPlease provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
		} catch(CertificateStoreUninitialisedException e) {
			throw new NoCertificateStoreCommandException(e.getMessage());
		} catch(CertificateStorePasswordException e) {
			throw new InvalidPasswordCommandException(e.getMessage());
		} catch(CertificateStoreException e) {
			throw new CommandException(e.getMessage());
		}
	}

	/**
	 * Opens the .p12 with the password from args[3], wrapped in a StoringPasswordAuthenticator
	 * over the context's password store, and imports the first key entry for args[1].
	 */
	private boolean importPkcs12Certificate(File certificateFile) throws CommandException {
		String host = this.args[1];
		String password = this.args[3];

		if(!certificateFile.exists()) {
			throw new CertificateNotFoundCommandException("Certificate file not found: " + certificateFile);
		}

		StoringPasswordAuthenticator passwordAuthenticator = new StoringPasswordAuthenticator(this.context.getPasswordStore(),
				new ConstantPasswordAuthenticator(password.toCharArray()));
		CertificateFileLoader certificateLoader = new CertificateFileLoader(passwordAuthenticator);

		try {
			Collection<KeyEntry> loaded = certificateLoader.loadCertificates(certificateFile, "import an SSL certificate");

			// A null result is treated as a failed unlock, while an empty collection means the
			// file opened but held no entries.
			if(loaded == null) {
				throw new InvalidPasswordCommandException("File could not be opened, please check the password and try again.");
			} else if(loaded.size() > 0) {
				// Only the first entry from the iterator is imported; any further entries are left
				// out.
				Iterator<KeyEntry> it = loaded.iterator();
				ClientSslCertificate sslCertificate = this.addCertificate(it.next(), host);

				this.context.saveConfig();

				System.out.println("Imported certificate " + sslCertificate.getCertificate().getName() + " for " + sslCertificate.getLocation());

				return true;
			} else {
				throw new CommandException("No certificates found: " + certificateFile);
			}
		} catch(PKCS12CertificateLoaderException e) {
			// Loader failures are reported as password errors.
			throw new InvalidPasswordCommandException("Failed to load certificate: " + e.getMessage());
		} catch(CertificateStoreLockedException e) {
			throw new CertificateStoreLockedCommandException("The certificate store is locked with a password that is not saved.\nPlease provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
		} catch(CertificateStoreUninitialisedException e) {
			throw new NoCertificateStoreCommandException(e.getMessage());
		} catch(CertificateStorePasswordException e) {
			throw new InvalidPasswordCommandException(e.getMessage());
		} catch(CertificateStoreException e) {
			throw new CommandException(e.getMessage());
		} catch(IOException e) {
			// Covers IO failures from both the loader and addCertificate.
			throw new CommandException("Failed to access the certificate store due to an IO error: " + e.getMessage());
		}
	}

	/**
	 * Puts the key entry into the certificate store, wraps the entry the store returns in a
	 * CertificateConfiguration, and appends an enabled ClientSslCertificate for the parsed
	 * location. A store failure throws before the list changes, and the caller must still save the
	 * configuration.
	 */
	private ClientSslCertificate addCertificate(KeyEntry keyEntry, String hostLocation) throws CertificateStoreException, IOException {
		KeyEntry entry = this.context.getSslManager().getCertificateStore().addClientCertificate(keyEntry);
		CertificateConfiguration certificateConfiguration = new CertificateConfiguration(entry);
		ClientSslCertificate sslCertificate;

		sslCertificate = new ClientSslCertificate();
		sslCertificate.setEnabled(true);
		sslCertificate.setLocation(Location.parseURL(hostLocation));
		sslCertificate.setCertificate(certificateConfiguration);

		this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().add(sslCertificate);

		return sslCertificate;
	}

	/**
	 * Best-effort cleanup: entries without a certificate configuration are skipped, each alias is
	 * deleted only when set, and store errors are ignored so the loop continues; the configuration
	 * list itself is not touched here.
	 */
	private void deleteCertificates(List<ClientSslCertificate> certificates) {
		for(ClientSslCertificate cert : certificates) {
			@Nullable CertificateConfiguration certificateConfiguration;

			if((certificateConfiguration = cert.getCertificate()) != null) {
				// Remove the stored file and the certificate store entry, where present
				if(certificateConfiguration.getFileAlias() != null) {
					this.context.getFileStore().deleteFile(certificateConfiguration.getFileAlias());
				}
				if(certificateConfiguration.getStoreAlias() != null) {
					try {
						this.context.getSslManager().getCertificateStore().removeCertificateByAlias(certificateConfiguration.getStoreAlias());
					} catch(IOException | CertificateStoreException ignored) {}
				}
			}
		}
	}

	/**
	 * Sets the flag on every entry whose location equals the parsed args[1]; for example, two
	 * entries for the same host both change and the message reports 2, and the configuration is
	 * saved only when something matched.
	 */
	private boolean setCertificatesEnabled(boolean enabled) {
		if(this.args.length != 2) {
			SSLClientCertificateCommand.printUsage();
			return false;
		}

		final Location location = Location.parseURL(this.args[1]);

		List<ClientSslCertificate> certificates = this.context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates();
		// An AtomicInteger is used because the lambda cannot assign to a local int.
		AtomicInteger count = new AtomicInteger();

		certificates.forEach(certificate -> {
			if(location.equals(certificate.getLocation())) {
				certificate.setEnabled(enabled);
				count.incrementAndGet();
			}
		});

		if(count.get() > 0) {
			if(enabled) {
				System.out.println("Enabled " + count.get() + " certificate(s) matching " + location);
			} else {
				System.out.println("Disabled " + count.get() + " certificate(s) matching " + location);
			}
			this.context.saveConfig();

			return true;
		} else {
			System.err.println("No matching certificates found");
		}

		return false;
	}

	@Override
	public final void setContext(CharlesContext context) {
		this.context = context;
	}

	/**
	 * These subclasses carry no extra state, so callers tell the kinds of failure apart by their
	 * type alone.
	 */
	public static class CertificateNotFoundCommandException extends CommandException {
		public CertificateNotFoundCommandException(String message) {
			super(message);
		}
	}

	public static class InvalidPasswordCommandException extends CommandException {
		public InvalidPasswordCommandException(String message) {
			super(message);
		}
	}

	public static class NoCertificateStoreCommandException extends CommandException {
		public NoCertificateStoreCommandException(String message) {
			super(message);
		}
	}

	public static class CertificateStoreLockedCommandException extends CommandException {
		public CertificateStoreLockedCommandException(String message) {
			super(message);
		}
	}

	public static class InvalidCertificateCommandException extends CommandException {
		public InvalidCertificateCommandException(String message) {
			super(message);
		}
	}

}
