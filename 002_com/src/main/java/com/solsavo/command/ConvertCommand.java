/*
 * Parses the convert arguments into a SessionFilter plus exactly two positional paths, loads the
 * first through the context's SessionManager, drops matching transactions when any filter criteria
 * were given, and saves the session to the second path. setContext must be called before execute,
 * because execute fetches the SessionManager from the stored context. Bad options, I/O errors, an
 * existing output file and an unsupported output type are reported on standard error and give
 * false; asking for help prints the usage and gives true.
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
 * The Convert command converts a Charles session file (or other supported
 * file) from one format to another, inferring the format of each file from
 * its file extension.
 */
public final class ConvertCommand implements Command {

    private CharlesContext context;
    private final String[] arguments;

    public ConvertCommand(String[] arguments) {
        this.arguments = arguments;
    }

    @Override
    public final boolean execute() {
        // Collects every filter option found in the loop and is applied later only if it has
        // criteria.
        SessionFilter filter = new SessionFilter();
        List<String> positional = new ArrayList<>();

        try {
            int i = 0;
            while (i < arguments.length) {
                // Try the shared filter options first
                int next = FilterOptionParser.parseOption(filter, arguments, i);
                if (next != -1) {
                    i = next;
                    continue;
                }

                String argument = arguments[i];
                if (argument.startsWith("-")) {
                    // Either dash prefix is stripped, so --help, -help, -h and --h all reach the
                    // help case.
                    String option = argument.startsWith("--") ? argument.substring(2) : argument.substring(1);

                    switch (option) {
                        case "help":
                        case "h":
                            printUsage();
                            return true;
                        // Any other dash-prefixed argument stops the command, so a path such as
                        // -out.har cannot be given as a positional argument.
                        default:
                            System.err.println("Unknown option: " + argument);
                            return false;
                    }
                }

                // Order is kept: the first positional is the input and the second the output, and
                // filter options may appear before, between or after them.
                positional.add(argument);
                i++;
            }
        } catch (IllegalArgumentException e) {
            // The message from the loop above is printed unchanged and the command fails.
            System.err.println(e.getMessage());
            return false;
        }

        // Exactly two paths are required; convert a.chls alone, or with a third path, prints the
        // short usage and fails.
        if (positional.size() != 2) {
            System.err.println("Usage: convert <infile> <outfile> [filter options]");
            FilterOptionParser.printOptions(System.err);
            System.err.println();
            System.err.println("Run `charles convert --help` for command-specific help, or `charles --help` for general help.");
            return false;
        }

        SessionManager sessionFileManager = context.getFileManager();

        // Load the input session
        Session2 session;
        try {
            session = sessionFileManager.loadSession(new File(positional.get(0)));
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return false;
        }

        // loadSession can signal failure by returning null as well as by throwing, so both cases
        // are handled.
        if (session == null) {
            System.err.println("Failed to load session: " + positional.get(0));
            return false;
        }

        File outFile = new File(positional.get(1));
        // Checked before filtering and saving, so an existing file is never overwritten and no
        // transactions are removed for nothing.
        if (outFile.exists()) {
            System.err.println("Output file already exists: " + positional.get(1));
            return false;
        }

        // Optionally remove transactions that match the filter before saving
        FilterResult result = null;
        if (filter.hasCriteria()) {
            // The session passed in is the one saved below, so the removal has to happen on this
            // object for the output to be filtered.
            result = filter.removeMatching(session);
        }

        // Save the (possibly filtered) session to the new file
        try {
            // A false return, distinct from an IOException, is reported as an unsupported output
            // extension.
            if (!sessionFileManager.saveSession(session, outFile)) {
                System.err.println("Unsupported output file type: " + outFile.getName());
                return false;
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
            return false;
        }

        // The removal summary is printed only after a successful save, and only when a filter ran.
        if (result != null) {
            System.out.println("Removed " + result.getRemovedCount() + " transaction(s), kept " + result.getKeptCount() + ".");
        }

        return true;
    }

    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }

    /**
     * Prints to standard output; the format lists are fixed text, not queried from the
     * SessionManager.
     */
    public static void printUsage() {
        System.out.println("Convert");
        System.out.println("=======");
        System.out.println("Convert a saved Charles session from one supported format to another.");
        System.out.println("The input and output formats are inferred from the file extensions.");
        System.out.println("Filter options may be supplied to drop matching transactions before writing.");
        System.out.println();
        System.out.println("Usage: convert <infile> <outfile> [filter options]");
        System.out.println();
        System.out.println("Supported input formats:");
        System.out.println("  .chlz    Charles session file");
        System.out.println("  .chls    Charles session file (Charles 4 and earlier)");
        System.out.println("  .chlsx   Charles session XML");
        System.out.println("  .har     HTTP Archive");
        System.out.println("  .saz     Fiddler session archive");
        System.out.println("  .trace   HTTP trace");
        System.out.println("  .pcap    Libpcap capture");
        System.out.println("  .xml     Charles XML session");
        System.out.println("  .chlsj   Charles JSON session");
        System.out.println();
        System.out.println("Supported output formats:");
        System.out.println("  .chlz    Charles session file");
        System.out.println("  .chls    Charles session file (Charles 4 and earlier)");
        System.out.println("  .chlsx   Charles session XML");
        System.out.println("  .har     HTTP Archive");
        System.out.println("  .trace   HTTP trace");
        System.out.println("  .xml     Charles XML session");
        System.out.println("  .chlsj   Charles JSON session");
        System.out.println("  .csv     Comma-separated values summary");
        System.out.println();
        System.out.println("Filter options (optional):");
        FilterOptionParser.printOptions(System.out);
        System.out.println();
        System.out.println("Examples:");
        System.out.println("  charles convert capture.chls capture.har");
        System.out.println("  charles convert capture.chls capture.har --exclude-mime \"video/*\"");
    }
}
