/*
 * Reads the first argument after `ssl` and either prints help or usage, hands the remaining
 * arguments to the client-certs or store command together with this command's context, or runs the
 * export itself. For an export, parseExport checks the argument count of each type and returns an
 * SslExportSpec, and export takes the root certificate from the context's SslManager and writes it
 * to a file or to standard output. Argument and writing errors surface as CommandException, while
 * an unknown subcommand prints usage and returns false.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.ssl.SslManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Handles the `ssl` command: `ssl client-certs ...` and `ssl store ...` go to their own commands,
 * and `ssl export ...` writes the root certificate, or the root certificate and its key.
 * setContext must be called before execute.
 */
public final class SSLCommand implements Command {

    /**
     * The forms in which the root certificate can be exported.
     */
    public enum SSLExportType {
        /** Base 64 encoded certificate */
        PEM,
        /** Binary certificate */
        DER,
        /** PKCS#12 file with the certificate and its private key, protected by a password */
        PKCS12
    }

    /**
     * The arguments after "ssl"; the first one picks the subcommand.
     */
    private final String[] args;

    private CharlesContext context;

    public SSLCommand(final String[] args) {
        this.args = args;
    }

    public static void printUsage() {
        // Usage goes to standard error and leads to a false result, while printHelp writes to
        // standard output and its caller returns true.
        System.err.println("Usage: ssl <command>");
        System.err.println();
        System.err.println("Commands: client-certs, store, export");
        System.err.println();
        System.err.println("Run `charles ssl <command> --help` for command-specific help, or `charles --help` for general help.");
    }

    public static void printHelp() {
        System.out.println("SSL");
        System.out.println("===");
        System.out.println("Manage client SSL certificates and the certificate store, and export the root certificate.");
        System.out.println();
        System.out.println("Usage: ssl <command>");
        System.out.println();
        System.out.println("Client certificates");
        System.out.println(" ssl client-certs add <host>[:port] <file.p12> <password>");
        System.out.println(" ssl client-certs add <host>[:port] <cert.pem> <key.pem>");
        System.out.println(" ssl client-certs remove <host>[:port]");
        System.out.println(" ssl client-certs enable <host>[:port]");
        System.out.println(" ssl client-certs disable <host>[:port]");
        System.out.println(" ssl client-certs list");
        System.out.println(" ssl client-certs clear");
        System.out.println();
        System.out.println("Certificate store");
        System.out.println(" ssl store create <password>");
        System.out.println(" ssl store delete");
        System.out.println();
        System.out.println("Root certificate export (to standard output when no file is given)");
        System.out.println(" ssl export pem [file]");
        System.out.println(" ssl export der [file]");
        System.out.println(" ssl export pkcs12 <password> [file]");
    }

    @Override
    public boolean execute() throws CommandException {
        // With no arguments only the usage is printed.
        if (args.length == 0) {
            printUsage();
            return false;
        }
        final String command = args[0];
        // The arguments after the subcommand name, empty when only that name was given.
        final String[] rest = Arrays.copyOfRange(args, 1, args.length);
        final Command subcommand;
        // Help flags are recognised only in first position.
        if ("-h".equals(command) || "--help".equals(command)) {
            printHelp();
            return true;
        } else if ("client-certs".equals(command)) {
            subcommand = new SSLClientCertificateCommand(rest);
        } else if ("store".equals(command)) {
            subcommand = new SslStoreCommand(rest);
        } else if ("export".equals(command)) {
            // Export is handled here and returns at once, skipping the context hand-over below.
            return export(parseExport(rest));
        } else {
            System.err.println("Unsupported command: " + command);
            printUsage();
            return false;
        }
        // Subcommands get the same context, which must therefore be set before execute.
        subcommand.setContext(context);
        return subcommand.execute();
    }

    private static SslExportSpec parseExport(final String[] rest) throws CommandException {
        if (rest.length == 0) {
            throw new CommandException("usage: ssl export <pem|der|pkcs12> ...");
        }
        final SSLExportType type;
        try {
            // Case-insensitive, so "pem", "PEM" and "Pem" all select PEM; Locale.ROOT keeps the
            // upper-casing independent of the default locale.
            type = SSLExportType.valueOf(rest[0].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new CommandException("Unsupported export type: " + rest[0]);
        }
        if (type == SSLExportType.PKCS12) {
            // PKCS12 needs a non-empty password and may take a file: "pkcs12 secret" writes to
            // standard output, "pkcs12 secret out.p12" writes to out.p12, and any other count is a
            // usage error.
            if (rest.length < 2 || rest.length > 3 || rest[1].isEmpty()) {
                throw new CommandException("usage: ssl export pkcs12 <password> [file]");
            }
            return new SslExportSpec(rest.length == 3 ? rest[2] : null, type, rest[1]);
        }
        // PEM and DER take at most a file name.
        if (rest.length > 2) {
            throw new CommandException("usage: ssl export " + rest[0] + " [file]");
        }
        return new SslExportSpec(rest.length == 2 ? rest[1] : null, type);
    }

    private boolean export(final SslExportSpec spec) throws CommandException {
        final SslManager sslManager = context.getSslManager();
        final File outputFile = spec.getName() != null ? new File(spec.getName()) : null;
        try {
            if (spec.getExportType() == SSLExportType.PKCS12) {
                // For PKCS12 the SslManager writes the output itself, getting a null file when
                // none was given; a false result is reported as a missing root certificate.
                if (!sslManager.exportRootCertificate(spec.getPassword().toCharArray(), outputFile)) {
                    throw new CommandException("Couldn't find the root certificate");
                }
                return true;
            }
            // PEM and DER are copied byte for byte from files the SslManager already keeps, so
            // nothing is encoded here.
            final File certificateFile = spec.getExportType() == SSLExportType.PEM ? sslManager.pemCertificateFile() : sslManager.derCertificateFile();
            if (!certificateFile.exists()) {
                throw new CommandException("Couldn't find the root certificate file: " + certificateFile);
            }
            // Without a file name the certificate goes to standard output.
            final OutputStream out = outputFile != null ? new BufferedOutputStream(new FileOutputStream(outputFile)) : System.out;
            try {
                Files.copy(certificateFile.toPath(), out);
            } finally {
                // Flushed in finally so buffered bytes are written even when the copy fails; only
                // a file stream is closed, which leaves standard output open.
                out.flush();
                if (outputFile != null) {
                    out.close();
                }
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            // Input, output and security errors become a CommandException that keeps only the
            // cause's message.
            throw new CommandException("Failed to export the root certificate: " + e.getMessage());
        }
    }

    @Override
    public void setContext(final CharlesContext context) {
        this.context = context;
    }
}
