/*
 * Manages per-host SSL client certificates from the command line: the first argument picks add,
 * remove, enable, disable, list or clear. Add reads a PKCS#12 file with its password, or a PEM
 * certificate with a PEM key, puts the entry in the SSL manager's client certificate store and
 * appends an enabled config for the parsed host. Remove and clear also delete each affected
 * certificate's stored entries, and each successful change ends with context.saveConfig.
 * setContext must be called before execute. Usage mistakes print to standard error and return
 * false, while import failures are thrown as CommandException types.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.config.SslClientCertConfig;
import com.solsavo.security.FixedPasswordAuthenticator;
import com.solsavo.security.PasswordStoreAuthenticator;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.CertificateStoreLockedException;
import com.solsavo.ssl.CertificateStorePasswordException;
import com.solsavo.ssl.CertificateStoreUninitialisedException;
import com.solsavo.ssl.ClientCertificate;
import com.solsavo.ssl.PKCS12CertificateLoaderException;
import com.solsavo.ssl.Pkcs12CertificateLoader;
import com.solsavo.ssl.PemUtils;
import com.xk72.common.net.Location;
import com.xk72.crypto.CertificateEntry;
import com.xk72.util.FileUtil;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public final class SSLClientCertificateCommand implements Command {

    private CharlesContext context;
    /**
     * arguments[0] is the subcommand; where a subcommand takes a host, it is arguments[1].
     */
    private final String[] arguments;

    public SSLClientCertificateCommand(String[] arguments) {
        this.arguments = arguments;
    }

    @Override
    public final boolean execute() throws CommandException {
        if (arguments.length == 0) {
            printErrorUsage();
            return false;
        }

        String command = arguments[0];
        // Help is recognised only as the first argument and goes to standard output with a true
        // result, unlike the error usage.
        if ("-h".equals(command) || "--help".equals(command)) {
            System.out.println("Usage: ssl client-certs <command>");
            System.out.println();
            System.out.println("Commands: add, remove, enable, disable, list, clear");
            System.out.println();
            System.out.println("Add a certificate");
            System.out.println(" ssl client-certs add <host>[:port] <file.p12> <password>");
            System.out.println(" ssl client-certs add <host>[:port] <cert.pem> <key.pem>");
            System.out.println();
            System.out.println("Remove certificate");
            System.out.println(" ssl client-certs remove <host>[:port]");
            System.out.println();
            System.out.println("Enable / disable certificate");
            System.out.println(" ssl client-certs enable <host>[:port]");
            System.out.println(" ssl client-certs disable <host>[:port]");

            return true;
        }

        if ("add".equals(command)) {
            // Exactly four arguments: add, host, certificate file, and then the P12 password or
            // the PEM key path, e.g. add example.com:443 client.p12 secret.
            if (arguments.length != 4) {
                printErrorUsage();
                return false;
            }

            final File file = new File(arguments[2]);
            // The suffix is compared in lower case, so CLIENT.P12 takes the PKCS#12 path; only the
            // certificate file decides the format.
            if (file.getName().toLowerCase().endsWith(".p12")) {
                return importP12Certificate(file);
            } else if (file.getName().toLowerCase().endsWith(".pem")) {
                return importPemCertificate(file);
            } else {
                // An unknown suffix is thrown rather than returned as false, unlike the
                // argument-count errors.
                throw new CommandException("Unknown certificate file suffix: " + file.getName());
            }
        } else if ("remove".equals(command)) {
            if (arguments.length != 2) {
                printErrorUsage();
                return false;
            }
            // Matching uses Location.equals on a value parsed the same way storeCertificate parses
            // the host, so remove example.com:443 finds configs added with that host.
            final Location location = Location.parseURL(arguments[1]);
            final List<SslClientCertConfig> list = context.getConfiguration().getClientCertificateConfiguration().getCertificates();
            // Matches are collected into their own list first so removeAll does not change the
            // list while it is being streamed, and so the same configs can then be passed to
            // removeCertificateFiles.
            final List<SslClientCertConfig> filteredList = list.stream()
                    .filter(config -> location.equals(config.getLocation()))
                    .collect(Collectors.toList());

            if (!filteredList.isEmpty()) {
                list.removeAll(filteredList);
                removeCertificateFiles(filteredList);
                System.out.println("Removed certificate(s) matching " + location);
                context.saveConfig();
                return true;
            } else {
                System.err.println("No matching certificates found");
                return false;
            }
        } else if ("enable".equals(command)) {
            return setEnabled(true);
        } else if ("disable".equals(command)) {
            return setEnabled(false);
        } else if ("list".equals(command)) {
            // One tab-separated line per config: location, certificate name or <Missing> when none
            // is attached, then Enabled or Disabled; an empty configuration prints nothing and
            // still returns true.
            for (SslClientCertConfig config : context.getConfiguration().getClientCertificateConfiguration().getCertificates()) {
                System.out.println(String.format("%s\t%s\t%s",
                        config.getLocation(),
                        config.getCertificate() != null ? config.getCertificate().getName() : "<Missing>",
                        config.isEnabled() ? "Enabled" : "Disabled"));
            }
            return true;
        } else if ("clear".equals(command)) {
            // This must run before the clear below, because it reaches the stored entries through
            // the configs in this list.
            removeCertificateFiles(context.getConfiguration().getClientCertificateConfiguration().getCertificates());
            context.getConfiguration().getClientCertificateConfiguration().getCertificates().clear();
            context.saveConfig();
            System.out.println("Cleared all client certificates");
            return true;
        } else {
            System.err.println("Unsupported command: " + command);
            return false;
        }
    }

    /**
     * Error usage goes to standard error and, unlike --help, omits the per-subcommand syntax.
     */
    private static void printErrorUsage() {
        System.err.println("Usage: ssl client-certs <command>");
        System.err.println();
        System.err.println("Commands: add, remove, enable, disable, list, clear");
        System.err.println();
        System.err.println("Run `charles ssl client-certs --help` for command-specific help, or `charles --help` for general help.");
    }

    /**
     * The certificate path is arguments[2] and the key path arguments[3]; the key suffix is
     * checked before either file's existence, then each PEM file is read in turn.
     */
    private boolean importPemCertificate(File pemFile) throws CommandException {
        final String host = arguments[1];
        final File keyFile = new File(arguments[3]);
        if (!keyFile.getName().toLowerCase().endsWith(".pem")) {
            throw new CommandException("Unknown private key file suffix: " + keyFile.getName());
        }

        if (!pemFile.exists()) {
            throw new CertificateNotFoundCommandException("Certificate file not found: " + pemFile);
        }
        if (!keyFile.exists()) {
            throw new CertificateNotFoundCommandException("Key file not found: " + keyFile);
        }

        final X509Certificate[] certificates;
        // Every certificate in the PEM file is read; the first is treated as the one the private
        // key belongs to, and the whole array becomes the chain.
        try (final InputStream in = new BufferedInputStream(new FileInputStream(pemFile))) {
            certificates = PemUtils.readCertificates(in);
            if (certificates.length == 0) {
                throw new CommandException("No certificates found: " + pemFile);
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // keep its own exception type; a file can still fail to open after the exists check.
            throw new CertificateNotFoundCommandException("Certificate file not found: " + ex.getMessage());
        } catch (CertificateException ex) {
            throw new InvalidCertificateCommandException(ex.getMessage());
        } catch (IOException ex) {
            throw new CommandException("Failed to load certificate: " + ex.getMessage());
        }

        final PrivateKey privateKey;
        try (final InputStream in = new BufferedInputStream(new FileInputStream(keyFile))) {
            final Certificate cert = certificates[0];
            // PEM text is ASCII, so the key file is decoded as US-ASCII.
            final String pem = FileUtil.readString(in, StandardCharsets.US_ASCII);
            // The key algorithm comes from the first certificate's public key, so an RSA
            // certificate makes the key be parsed as RSA.
            privateKey = PemUtils.readPrivateKey(pem, cert.getPublicKey().getAlgorithm());
        } catch (GeneralSecurityException ex) {
            throw new CommandException("Failed to load private key: " + ex.getMessage());
        } catch (FileNotFoundException ex) {
            throw new CertificateNotFoundCommandException("Private key file not found: " + ex.getMessage());
        } catch (IOException ex) {
            throw new CommandException("Failed to load private key: " + ex.getMessage());
        }

        try {
            // The entry carries the fixed alias imported, the first certificate, and the full
            // array, which starts with that same certificate, as its chain.
            final CertificateEntry entry = new CertificateEntry("imported", certificates[0], privateKey,
                    certificates);
            final SslClientCertConfig clientCertConfig;
            try {
                // Only IOException is wrapped here; store exceptions fall through to the catches
                // of the outer try.
                clientCertConfig = storeCertificate(entry, host);
            } catch (IOException ex) {
                throw new CommandException("Failed to access the certificate store due to an IO error: " + ex.getMessage());
            }
            context.saveConfig();

            System.out.println("Imported certificate " + clientCertConfig.getCertificate().getName() + " for " + clientCertConfig.getLocation());
            return true;
        } catch (CertificateStoreLockedException ex) {
            // Each specific store failure maps to its own CommandException type; any other store
            // failure becomes a plain CommandException.
            throw new CertificateStoreLockedCommandException(
                    "The certificate store is locked with a password that is not saved.\n"
                    + "Please provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
        } catch (CertificateStoreUninitialisedException ex) {
            throw new NoCertificateStoreCommandException(ex.getMessage());
        } catch (CertificateStorePasswordException ex) {
            throw new InvalidPasswordCommandException(ex.getMessage());
        } catch (CertificateStoreException ex) {
            throw new CommandException(ex.getMessage());
        }
    }

    private boolean importP12Certificate(File certFile) throws CommandException {
        final String host = arguments[1];
        // For PKCS#12 the fourth argument is the file's password, not a path.
        final String password = arguments[3];

        if (!certFile.exists()) {
            throw new CertificateNotFoundCommandException("Certificate file not found: " + certFile);
        }

        // The command-line password is passed in as a FixedPasswordAuthenticator, wrapped together
        // with the context's password store.
        PasswordStoreAuthenticator authenticator = new PasswordStoreAuthenticator(
                context.getPasswordStore(),
                new FixedPasswordAuthenticator(password.toCharArray()));
        Pkcs12CertificateLoader loader = new Pkcs12CertificateLoader(authenticator);
        try {
            final Collection<CertificateEntry> collection = loader.load(certFile,
                    "import an SSL certificate");
            // A null result, as opposed to an exception, is reported as a password problem.
            if (collection == null) {
                throw new InvalidPasswordCommandException(
                        "File could not be opened, please check the password and try again.");
            }
            if (collection.size() > 0) {
                // Only the first entry is imported; any further entries in the file are ignored.
                CertificateEntry entry = collection.iterator().next();
                final SslClientCertConfig clientCertConfig = storeCertificate(entry, host);
                context.saveConfig();

                System.out.println("Imported certificate " + clientCertConfig.getCertificate().getName() + " for " + clientCertConfig.getLocation());
                return true;
            } else {
                throw new CommandException("No certificates found: " + certFile);
            }
        } catch (PKCS12CertificateLoaderException ex) {
            // Every loader failure is reported as a password error, with the loader's message
            // appended.
            throw new InvalidPasswordCommandException("Failed to load certificate: " + ex.getMessage());
        } catch (CertificateStoreLockedException ex) {
            throw new CertificateStoreLockedCommandException(
                    "The certificate store is locked with a password that is not saved.\n"
                    + "Please provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
        } catch (CertificateStoreUninitialisedException ex) {
            throw new NoCertificateStoreCommandException(ex.getMessage());
        } catch (CertificateStorePasswordException ex) {
            throw new InvalidPasswordCommandException(ex.getMessage());
        } catch (CertificateStoreException ex) {
            throw new CommandException(ex.getMessage());
        } catch (IOException ex) {
            throw new CommandException("Failed to access the certificate store due to an IO error: " + ex.getMessage());
        }
    }

    /**
     * Adds the entry to the client certificate store and builds the ClientCertificate from the
     * entry the store returns, then appends an enabled config for the parsed host. It does not
     * check for an existing config at that location, so adding twice gives two configs, both of
     * which remove, enable and disable then act on. Nothing is saved here; callers call
     * saveConfig.
     */
    private SslClientCertConfig storeCertificate(CertificateEntry entry, String host) throws CertificateStoreException,
            IOException {
        final CertificateEntry storedCert = context.getSslManager().getClientCertificateStore().add(entry);
        final ClientCertificate clientCertificate = new ClientCertificate(storedCert);

        final SslClientCertConfig clientCertConfig = new SslClientCertConfig();
        clientCertConfig.setEnabled(true);
        clientCertConfig.setLocation(Location.parseURL(host));
        clientCertConfig.setCertificate(clientCertificate);
        context.getConfiguration().getClientCertificateConfiguration().getCertificates().add(clientCertConfig);

        return clientCertConfig;
    }

    /**
     * For each config with a certificate, deletes the file store entry and the certificate store
     * entry when their keys are set; configs without a certificate are skipped, and the configs
     * themselves are left in place for the caller to remove.
     */
    private void removeCertificateFiles(List<SslClientCertConfig> list) {
        for (SslClientCertConfig config : list) {
            final @Nullable ClientCertificate clientCertificate = config.getCertificate();
            if (clientCertificate != null) {
                if (clientCertificate.getFileStoreKey() != null) {
                    context.getFileStore().remove(clientCertificate.getFileStoreKey());
                }

                if (clientCertificate.getCertificateStoreKey() != null) {
                    try {
                        context.getSslManager().getClientCertificateStore().remove(clientCertificate.getCertificateStoreKey());
                    } catch (IOException | CertificateStoreException ex) {
                        // failure to remove from the store is ignored
                    }
                }
            }
        }
    }

    /**
     * Shared by enable and disable: the same two-argument form as remove, changing every config
     * whose location matches.
     */
    private boolean setEnabled(final boolean enabled) {
        if (arguments.length != 2) {
            printErrorUsage();
            return false;
        }

        final Location location = Location.parseURL(arguments[1]);
        final List<SslClientCertConfig> list = context.getConfiguration().getClientCertificateConfiguration().getCertificates();
        // A counter object is used because a local int cannot be changed inside the lambda, which
        // may only capture effectively final locals.
        final AtomicInteger matchesFound = new AtomicInteger();
        list.forEach(config -> {
            if (location.equals(config.getLocation())) {
                config.setEnabled(enabled);
                matchesFound.incrementAndGet();
            }
        });

        // With no match nothing is changed, so the configuration is not saved and the command
        // fails.
        if (matchesFound.get() > 0) {
            if (enabled) {
                System.out.println("Enabled " + matchesFound.get() + " certificate(s) matching " + location);
            } else {
                System.out.println("Disabled " + matchesFound.get() + " certificate(s) matching " + location);
            }
            context.saveConfig();
            return true;
        } else {
            System.err.println("No matching certificates found");
            return false;
        }
    }

    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }
}
