/*
 * Implements the filter command: it parses the arguments into a SessionFilter and an input/output
 * file pair, loads the input session through the context's SessionManager, removes matching
 * transactions and saves the result to a new file. Filter options go to FilterOptionParser first.
 * Any other dash-prefixed argument is either help or an error, and every remaining argument is
 * taken as a file. setContext must be called before execute, because loading and saving go through
 * the context. Failures are printed to standard error and signalled by returning false rather than
 * by throwing.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.SessionManager;
import com.solsavo.model.FilterResult;
import com.solsavo.model.Session2;
import com.solsavo.model.SessionFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters a saved session and writes the result to a new file, dropping all transactions that
 * match the supplied criteria. The same filter options are available on the {@code convert}
 * command.
 */
public final class FilterCommand implements Command {

    /**
     * Raw command-line arguments, read in order by execute; options and the two file names may be
     * interleaved.
     */
    private final String[] args;
    /**
     * Supplied by setContext and null until then.
     */
    private CharlesContext context;

    /**
     * @param args The filter options and the {@code infile outfile} arguments.
     */
    public FilterCommand(final String[] args) {
        this.args = args;
    }

    @Override
    public boolean execute() {
        final SessionFilter filter = new SessionFilter();
        final List<String> files = new ArrayList<>();

        try {
            // The index moves on by the number of arguments consumed: two for a filter option and
            // its value, one for a file name. For example, "in.chls --exclude-host x out.chls"
            // gives files [in.chls, out.chls] and one host exclusion.
            int i = 0;
            while (i < args.length) {
                final int next = FilterOptionParser.parseOption(filter, args, i);
                // -1 means the argument is not a filter option, so it is handled below as help, an
                // unknown option or a file.
                if (next != -1) {
                    i = next;
                    continue;
                }

                final String arg = args[i];
                // Every other dash-prefixed argument is treated as an option, so a file name
                // beginning with "-" cannot be passed.
                if (arg.startsWith("-")) {
                    final String name = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
                    switch (name) {
                        case "help":
                        case "h":
                            // Help ends the command at once, even if files or options were already
                            // parsed.
                            printHelp();
                            return true;
                        default:
                            System.err.println("Unknown option: " + arg);
                            return false;
                    }
                } else {
                    files.add(arg);
                    i++;
                }
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            return false;
        }

        // Exactly one input and one output file are required, so one or three positional arguments
        // both print usage.
        if (files.size() != 2) {
            printUsage();
            return false;
        }
        // A filter with no criteria would copy the session unchanged, so it is rejected.
        if (!filter.hasCriteria()) {
            System.err.println("No filter criteria supplied; nothing would be removed.");
            printUsage();
            return false;
        }

        final File inFile = new File(files.get(0));
        final File outFile = new File(files.get(1));
        // An existing output file is never overwritten, and this is checked before the input is
        // loaded.
        if (outFile.exists()) {
            System.err.println("Output file already exists: " + outFile);
            return false;
        }

        final SessionManager fileManager = context.getFileManager();

        final Session2 session;
        try {
            session = fileManager.loadSession(inFile);
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return false;
        }
        // A null session without an exception also counts as a load failure.
        if (session == null) {
            System.err.println("Failed to load session: " + inFile);
            return false;
        }

        // The session passed here is the same object saved below; the returned result only
        // supplies the counts printed at the end.
        final FilterResult result = filter.removeMatching(session);

        try {
            // A false return from saveSession is reported as an output file type the manager
            // cannot write.
            if (!fileManager.saveSession(session, outFile)) {
                System.err.println("Unsupported output file type: " + outFile.getName());
                return false;
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return false;
        }

        System.out.println("Removed " + result.getRemovedCount() + " transaction(s), kept "
                + result.getKeptCount() + ".");
        return true;
    }

    @Override
    public void setContext(final CharlesContext context) {
        this.context = context;
    }

    /**
     * Usage goes to standard error because it is only printed after an argument error.
     */
    private static void printUsage() {
        System.err.println("Usage: filter <infile> <outfile> [options]");
        FilterOptionParser.printOptions(System.err);
        System.err.println();
        System.err.println(
                "Run `charles filter --help` for command-specific help, or `charles --help` for general help.");
    }

    /**
     * Prints the help for the {@code filter} command.
     */
    public static void printHelp() {
        // Help was asked for, so it goes to standard output, unlike the usage text.
        System.out.println("Filter");
        System.out.println("======");
        System.out.println("Filter a saved Charles session by removing transactions that"
                + " match the given criteria.");
        System.out.println("The same filter options can also be passed to `convert` to filter and"
                + " change format in one step.");
        System.out.println();
        System.out.println("Usage: filter <infile> <outfile> [options]");
        System.out.println();
        System.out.println("Options");
        FilterOptionParser.printOptions(System.out);
        System.out.println();
        System.out.println("Examples:");
        System.out.println("  charles filter raw.chls filtered.chls --exclude-mime \"video/*\" "
                + "--exclude-mime \"audio/*\"");
        System.out.println("  charles filter raw.chls filtered.chls --include-host "
                + "\"api.example.com\" --max-response-size 1m");
    }
}
