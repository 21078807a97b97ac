/*
 * Implements the ssl client-certs command, which manages the client SSL certificates kept in the
 * configuration. execute dispatches on the first argument to add, remove, enable, disable, list,
 * clear or help, and each branch reads the remaining arguments by fixed position. Adding loads a
 * certificate and key from a PKCS#12 file or from a pair of PEM files, imports it into the SSL
 * manager's key store and appends a new enabled entry for the parsed host location. Remove and
 * clear drop entries and delete their stored files and key store entries. Every branch that
 * changes the configuration calls saveConfig afterwards, and setContext must run before execute.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.config.ClientSslCertificate;
import com.solsavo.ssl.CertificateConfiguration;
import com.solsavo.ssl.CertificateStoreException;
import com.solsavo.ssl.CertificateStoreLockedException;
import com.solsavo.ssl.CertificateStorePasswordException;
import com.solsavo.ssl.CertificateStoreUninitialisedException;
import com.solsavo.ssl.PKCS12CertificateLoaderException;
import com.solsavo.ssl.Pkcs12CertificateLoader;
import com.solsavo.ssl.PemReader;
import com.xk72.common.net.Location;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Usage mistakes print to standard error and return false, whereas problems with files, passwords
 * or the key store are thrown as exceptions from execute.
 */
public final class SSLClientCertificateCommand implements CharlesCommand {
    private CharlesContext context;
    private final String[] args;

    public SSLClientCertificateCommand(String[] args) {
        this.args = args;
    }

    @Override
    public final boolean execute() throws CommandException {
        if (this.args.length == 0) {
            printUsageError();
            return false;
        } else {
            String subCommand = this.args[0];
            // Help is recognised only as the first argument and only as -h or --help; it prints to
            // standard output and counts as success.
            if (!"-h".equals(subCommand) && !"--help".equals(subCommand)) {
                if ("add".equals(subCommand)) {
                    // add needs exactly four arguments: add, the host with optional port, the
                    // certificate file, and either the PKCS#12 password or the PEM key file.
                    if (this.args.length != 4) {
                        printUsageError();
                        return false;
                    } else {
                        File importFile;

                        // The file type is picked from the suffix of the third argument, compared
                        // in lower case, so cert.P12 selects the PKCS#12 path. Any other suffix is
                        // thrown as an error rather than returned as false.
                        if ((importFile = new File(this.args[2])).getName().toLowerCase().endsWith(".p12")) {
                            return this.importPkcs12(importFile);
                        } else if (importFile.getName().toLowerCase().endsWith(".pem")) {
                            return this.importPem(importFile);
                        } else {
                            throw new CommandException("Unknown certificate file suffix: " + importFile.getName());
                        }
                    }
                } else if ("remove".equals(subCommand)) {
                    if (this.args.length != 2) {
                        printUsageError();
                        return false;
                    } else {
                        // Stored locations also come from Location.parseURL, in addCertificate, so
                        // the argument is parsed the same way before Location.equals compares
                        // them.
                        Location location = Location.parseURL(this.args[1]);
                        List<ClientSslCertificate> certificates;
                        List<ClientSslCertificate> matches;

                        // Matches are collected into a separate list first, so removeAll and the
                        // file deletion run only after the stream has finished reading the entries
                        // list. Every entry for the location is removed, not just the first.
                        if (!(matches = (certificates = this.context.getConfiguration().getClientCertificates().getEntries()).stream().filter((certificate) -> {
                            return location.equals(certificate.getLocation());
                        }).collect(Collectors.toList())).isEmpty()) {
                            certificates.removeAll(matches);
                            this.deleteCertificateFiles(matches);
                            System.out.println("Removed certificate(s) matching " + location);
                            this.context.saveConfig();
                            return true;
                        } else {
                            System.err.println("No matching certificates found");
                            return false;
                        }
                    }
                } else if ("enable".equals(subCommand)) {
                    return this.setCertificatesEnabled(true);
                } else if ("disable".equals(subCommand)) {
                    return this.setCertificatesEnabled(false);
                } else if ("list".equals(subCommand)) {
                    // Each entry prints as location, alias and state separated by tabs; an entry
                    // whose certificate configuration is null shows <Missing> instead of an alias.
                    Iterator iterator = this.context.getConfiguration().getClientCertificates().getEntries().iterator();

                    while (iterator.hasNext()) {
                        ClientSslCertificate certificate = (ClientSslCertificate) iterator.next();
                        System.out.println(String.format("%s\t%s\t%s", certificate.getLocation(), certificate.getCertificate() != null ? certificate.getCertificate().getAlias() : "<Missing>", certificate.isEnabled() ? "Enabled" : "Disabled"));
                    }

                    return true;
                } else if ("clear".equals(subCommand)) {
                    // Stored files and key store entries are deleted while the entries are still
                    // listed, because deleteCertificateFiles reads them; clearing the list first
                    // would leave nothing to delete.
                    this.deleteCertificateFiles(this.context.getConfiguration().getClientCertificates().getEntries());
                    this.context.getConfiguration().getClientCertificates().getEntries().clear();
                    this.context.saveConfig();
                    System.out.println("Cleared all client certificates");
                    return true;
                } else {
                    System.err.println("Unsupported command: " + subCommand);
                    return false;
                }
            } else {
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
        }
    }

    private static void printUsageError() {
        System.err.println("Usage: ssl client-certs <command>");
        System.err.println();
        System.err.println("Commands: add, remove, enable, disable, list, clear");
        System.err.println();
        System.err.println("Run `charles ssl client-certs --help` for command-specific help, or `charles --help` for general help.");
    }

    /**
     * Handles add for a PEM certificate in args[2] and a PEM private key in args[3]. Both file
     * names and both files are checked first. Then every certificate in the first file is read as
     * the chain, the key is read from the second file, and the pair is wrapped in a KeyEntry named
     * imported, added, and the configuration saved.
     */
    private boolean importPem(File certificateFile) throws CommandException {
        String host = this.args[1];
        File privateKeyFile;
        if ((privateKeyFile = new File(this.args[3])).getName().toLowerCase().endsWith(".pem")) {
            X509Certificate[] certificates;
            if (certificateFile.exists()) {
                if (privateKeyFile.exists()) {
                    try (InputStream certificateIn = new BufferedInputStream(new FileInputStream(certificateFile))) {
                        // A file with no PEM certificates is an error, so certificates[0] below
                        // always exists.
                        if ((certificates = PemReader.readCertificates(certificateIn)).length == 0) {
                            throw new CommandException("No certificates found: " + certificateFile);
                        }
                    } catch (FileNotFoundException e) {
                        throw new SSLClientCertificateCommand.CertificateNotFoundCommandException("Certificate file not found: " + e.getMessage());
                    } catch (CertificateException e) {
                        throw new SSLClientCertificateCommand.InvalidCertificateCommandException(e.getMessage());
                    } catch (IOException e) {
                        throw new CommandException("Failed to load certificate: " + e.getMessage());
                    }
                    PrivateKey privateKey;
                    try (InputStream privateKeyIn = new BufferedInputStream(new FileInputStream(privateKeyFile))) {
                        // The first certificate is taken as the one belonging to the key. Its
                        // public key algorithm, such as RSA, tells readPrivateKey how to interpret
                        // the key text, which is read as US-ASCII.
                        Certificate certificate = certificates[0];
                        privateKey = PemReader.readPrivateKey(FileUtil.readStringWithCharset(privateKeyIn, StandardCharsets.US_ASCII), certificate.getPublicKey().getAlgorithm());
                    } catch (GeneralSecurityException e) {
                        throw new CommandException("Failed to load private key: " + e.getMessage());
                    } catch (FileNotFoundException e) {
                        throw new SSLClientCertificateCommand.CertificateNotFoundCommandException("Private key file not found: " + e.getMessage());
                    } catch (IOException e) {
                        throw new CommandException("Failed to load private key: " + e.getMessage());
                    }
                    try {
                        // The first certificate is paired with the key, and the whole array is
                        // passed as the chain.
                        com.xk72.keystore.KeyEntry entry = new com.xk72.keystore.KeyEntry("imported", certificates[0], privateKey, certificates);

                        com.solsavo.config.ClientSslCertificate clientCert;
                        try {
                            clientCert = this.addCertificate(entry, host);
                        } catch (IOException e) {
                            throw new CommandException("Failed to access the certificate store due to an IO error: " + e.getMessage());
                        }

                        // The configuration is saved only after the key store import and the list
                        // update in addCertificate have both succeeded.
                        this.context.saveConfig();
                        System.out.println("Imported certificate " + clientCert.getCertificate().getAlias() + " for " + clientCert.getLocation());
                        return true;
                    } catch (CertificateStoreLockedException e) {
                        throw new SSLClientCertificateCommand.CertificateStoreLockedCommandException("The certificate store is locked with a password that is not saved.\nPlease provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
                    } catch (CertificateStoreUninitialisedException e) {
                        throw new SSLClientCertificateCommand.NoCertificateStoreCommandException(e.getMessage());
                    } catch (CertificateStorePasswordException e) {
                        throw new SSLClientCertificateCommand.InvalidPasswordCommandException(e.getMessage());
                    } catch (CertificateStoreException e) {
                        throw new CommandException(e.getMessage());
                    }
                } else {
                    throw new SSLClientCertificateCommand.CertificateNotFoundCommandException("Key file not found: " + privateKeyFile);
                }
            } else {
                throw new SSLClientCertificateCommand.CertificateNotFoundCommandException("Certificate file not found: " + certificateFile);
            }
        } else {
            throw new CommandException("Unknown private key file suffix: " + privateKeyFile.getName());
        }
    }

    /**
     * Handles add for a PKCS#12 file. args[3] is the file password, passed through an
     * authenticator that also consults the context's password store, and the loader's returned
     * entries decide the outcome.
     */
    private boolean importPkcs12(File pkcs12File) throws CommandException {
        String host = this.args[1];
        String certificatePassword = this.args[3];
        if (pkcs12File.exists()) {
            com.solsavo.security.StorePasswordAuthenticator passwordAuthenticator = new com.solsavo.security.StorePasswordAuthenticator(this.context.getPasswordStore(), new com.solsavo.security.FixedPasswordAuthenticator(certificatePassword.toCharArray()));
            Pkcs12CertificateLoader certificateLoader = new Pkcs12CertificateLoader(passwordAuthenticator);

            try {
                // keeps the catch below legal: the loader may throw this without declaring it
                if (false) {
                    throw (PKCS12CertificateLoaderException) null;
                }
                Collection certificateEntries;
                // A null result is taken to mean the file could not be opened, which the message
                // blames on the password; an empty collection is a separate error.
                if ((certificateEntries = certificateLoader.load(pkcs12File, "import an SSL certificate")) == null) {
                    throw new SSLClientCertificateCommand.InvalidPasswordCommandException("File could not be opened, please check the password and try again.");
                } else if (certificateEntries.size() > 0) {
                    // Only the first entry is imported, even when the file holds several.
                    ClientSslCertificate clientCert = this.addCertificate((com.xk72.keystore.KeyEntry) certificateEntries.iterator().next(), host);
                    this.context.saveConfig();
                    System.out.println("Imported certificate " + clientCert.getCertificate().getAlias() + " for " + clientCert.getLocation());
                    return true;
                } else {
                    throw new CommandException("No certificates found: " + pkcs12File);
                }
            } catch (PKCS12CertificateLoaderException e) {
                throw new SSLClientCertificateCommand.InvalidPasswordCommandException("Failed to load certificate: " + e.getMessage());
            } catch (com.solsavo.ssl.CertificateStoreLockedException e) {
                throw new SSLClientCertificateCommand.CertificateStoreLockedCommandException("The certificate store is locked with a password that is not saved.\nPlease provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.");
            } catch (com.solsavo.ssl.CertificateStoreUninitialisedException e) {
                throw new SSLClientCertificateCommand.NoCertificateStoreCommandException(e.getMessage());
            } catch (com.solsavo.ssl.CertificateStorePasswordException e) {
                throw new SSLClientCertificateCommand.InvalidPasswordCommandException(e.getMessage());
            } catch (com.solsavo.ssl.CertificateStoreException e) {
                throw new CommandException(e.getMessage());
            } catch (IOException e) {
                throw new CommandException("Failed to access the certificate store due to an IO error: " + e.getMessage());
            }
        } else {
            throw new SSLClientCertificateCommand.CertificateNotFoundCommandException("Certificate file not found: " + pkcs12File);
        }
    }

    /**
     * Imports the key entry into the SSL manager's key store, wraps the entry the store returns in
     * a CertificateConfiguration, and appends a new enabled entry for the host to the configured
     * list. The list is not checked for an existing entry with the same location, so adding a host
     * twice gives two entries; this is why remove, enable and disable act on every match. Saving
     * the configuration is left to the caller.
     */
    private ClientSslCertificate addCertificate(com.xk72.keystore.KeyEntry keyEntry, String host) throws com.solsavo.ssl.CertificateStoreException, IOException {
        keyEntry = this.context.getSslManager().getKeyStore().importEntry(keyEntry);
        com.solsavo.ssl.CertificateConfiguration certConfig = new com.solsavo.ssl.CertificateConfiguration(keyEntry);
        ClientSslCertificate clientCert;
        (clientCert = new ClientSslCertificate()).setEnabled(true);
        clientCert.setLocation(Location.parseURL(host));
        clientCert.setCertificate(certConfig);
        this.context.getConfiguration().getClientCertificates().getEntries().add(clientCert);
        return clientCert;
    }

    /**
     * For each entry with a certificate configuration, deletes its stored file when it has a file
     * alias and removes its key store entry when it has a store alias. Entries with a null
     * configuration are skipped, and nothing is removed from the list here.
     */
    private void deleteCertificateFiles(List<ClientSslCertificate> certificates) {
        Iterator iterator = certificates.iterator();

        while (iterator.hasNext()) {
            ClientSslCertificate certificate;
            @Nullable CertificateConfiguration certificateConfig;
            if ((certificateConfig = (certificate = (ClientSslCertificate) iterator.next()).getCertificate()) != null) {
                if (certificateConfig.getFileAlias() != null) {
                    this.context.getFileStore().deleteFile(certificateConfig.getFileAlias());
                }

                try {
                    if (certificateConfig.getStoreAlias() != null) {
                        this.context.getSslManager().getKeyStore().removeEntry(certificateConfig.getStoreAlias());
                    }
                } catch (IOException e) {
                    // best effort: the entry is dropped from the configuration anyway
                } catch (CertificateStoreException e) {
                }
            }
        }

    }

    /**
     * Shared by enable and disable. It expects exactly the subcommand and a host, updates every
     * entry whose location matches, and reports how many entries changed.
     */
    private boolean setCertificatesEnabled(boolean enabled) {
        if (this.args.length != 2) {
            printUsageError();
            return false;
        } else {
            Location location = Location.parseURL(this.args[1]);
            List<ClientSslCertificate> certificates = this.context.getConfiguration().getClientCertificates().getEntries();
            // The lambda cannot assign a local variable, so the match count lives in an
            // AtomicInteger that the lambda can update.
            AtomicInteger counter = new AtomicInteger();
            certificates.forEach((certificate) -> {
                if (location.equals(certificate.getLocation())) {
                    certificate.setEnabled(enabled);
                    counter.incrementAndGet();
                }

            });
            // The configuration is saved only when at least one entry changed; no match prints an
            // error and returns false.
            if (counter.get() > 0) {
                if (enabled) {
                    System.out.println("Enabled " + counter.get() + " certificate(s) matching " + location);
                } else {
                    System.out.println("Disabled " + counter.get() + " certificate(s) matching " + location);
                }

                this.context.saveConfig();
                return true;
            } else {
                System.err.println("No matching certificates found");
                return false;
            }
        }
    }

    /**
     * Must be called before execute, since the subcommands read the configuration, key store and
     * file store through this context.
     */
    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }
}
