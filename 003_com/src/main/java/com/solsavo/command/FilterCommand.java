/*
 * Implements the filter command. Arguments are scanned once: filter options go to FilterOptions to
 * build a TransactionFilter, and everything else is treated as help or as a positional path. After
 * checking that there are exactly two paths and at least one rule, it loads the input session
 * through the context's file manager, applies the filter, saves that same session object to the
 * output path and prints the removed and kept counts. setContext must be called before execute,
 * because execute reads the file manager from the context.
 */
package com.solsavo.command;

import com.solsavo.CharlesContext;
import com.solsavo.SessionManager;
import com.solsavo.model.FilterResult;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 过滤已保存的 Charles 会话：从给定的输入文件中读出会话，移除所有匹配过滤条件
 * 的事务，再保存到输出文件中。
 *
 * <p>过滤选项与 convert 命令共用（见 {@link FilterOptions}），因此
 * 会话可以只过滤、或过滤后同时改变格式。
 * @see FilterOptions
 */
public final class FilterCommand implements CharlesCommand {
    /**
     * Null until setContext runs; execute only touches it after the argument checks pass, so usage
     * errors are still reported without a context.
     */
    private CharlesContext context;
    private final String[] args;

    public FilterCommand(String[] args) {
        this.args = args;
    }

    @Override
    public final boolean execute() {
        TransactionFilter filter = new TransactionFilter();
        List<String> positionalArgs = new ArrayList<>();

        try {
            int i = 0;
            while (i < args.length) {
                int finalIndex;
                // A result other than -1 is taken as the index of the next argument to read, so an
                // option with a value can consume several entries. A result of -1 means the
                // argument is not a filter option, and it falls through to the checks below.
                if ((finalIndex = FilterOptions.parse(filter, args, i)) != -1) {
                    i = finalIndex;
                    continue;
                }

                String arg;
                if ((arg = args[i]).startsWith("-")) {
                    // One or two leading dashes are stripped alike, so -h, --h, -help and --help
                    // all print the help.
                    String name = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
                    switch (name) {
                        case "help":
                        case "h":
                            printHelp();
                            return true;
                        default:
                            System.err.println("Unknown option: " + arg);
                            return false;
                    }
                } else {
                    positionalArgs.add(arg);
                }
                i++;
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            return false;
        }

        // Positional paths may appear before, between or after options; only their count matters,
        // and the first is the input and the second the output.
        if (positionalArgs.size() != 2) {
            printUsage();
            return false;
        } else if (!filter.hasRules()) {
            System.err.println("No filter criteria supplied; nothing would be removed.");
            printUsage();
            return false;
        } else {
            File inputFile = new File(positionalArgs.get(0));
            File outputFile;
            // An existing output file is never overwritten; the command stops before the input is
            // even loaded.
            if ((outputFile = new File(positionalArgs.get(1))).exists()) {
                System.err.println("Output file already exists: " + outputFile);
                return false;
            }

            com.solsavo.SessionManager fileManager = this.context.getFileManager();

            Session2 session;
            try {
                session = fileManager.loadSession(inputFile);
            } catch (IOException e) {
                System.err.println(e.getMessage());
                return false;
            }
            // A null session is treated as a load failure, just like an IOException.
            if (session == null) {
                System.err.println("Failed to load session: " + inputFile);
                return false;
            }

            // The session object itself is what gets saved below, so the result is only used for
            // the counts printed at the end.
            FilterResult result = filter.filter(session);

            try {
                // A false return is reported as an unsupported output type, identified by the
                // output file's name.
                if (!fileManager.saveSession(session, outputFile)) {
                    System.err.println("Unsupported output file type: " + outputFile.getName());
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
    }

    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }

    /**
     * Goes to standard error because it is printed on failure paths, while printHelp writes to
     * standard output.
     */
    private static void printUsage() {
        System.err.println("Usage: filter <infile> <outfile> [options]");
        FilterOptions.printOptions(System.err);
        System.err.println();
        System.err.println("Run `charles filter --help` for command-specific help, "
                + "or `charles --help` for general help.");
    }

    public static void printHelp() {
        System.out.println("Filter");
        System.out.println("======");
        System.out.println("Filter a saved Charles session by removing transactions that match the given criteria.");
        System.out.println("The same filter options can also be passed to `convert` to filter and change format in one step.");
        System.out.println();
        System.out.println("Usage: filter <infile> <outfile> [options]");
        System.out.println();
        System.out.println("Options");
        FilterOptions.printOptions(System.out);
        System.out.println();
        System.out.println("Examples:");
        System.out.println("  charles filter raw.chls filtered.chls --exclude-mime \"video/*\" --exclude-mime \"audio/*\"");
        System.out.println("  charles filter raw.chls filtered.chls --include-host \"api.example.com\" --max-response-size 1m");
    }
}
