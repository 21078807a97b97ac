/*
 * Recognises the transaction-filter options shared by filter and convert, and applies each one to
 * a SessionFilter as soon as it is parsed. A command's argument loop calls parseOption at each
 * position. It gets back the index after the option and its value, or -1 so the caller can handle
 * that argument itself. Each value is read from the following argument, and size values are
 * converted from k/m/g suffixes to bytes. Malformed input raises IllegalArgumentException, which
 * callers turn into an error message.
 */
package com.solsavo.command;

import com.solsavo.model.SessionFilter;

import java.io.PrintStream;

/**
 * Parses the shared transaction-filter options used by both the {@code filter} and {@code convert}
 * commands.
 */
final class FilterOptionParser {

    /**
     * Attempts to parse the option beginning at {@code args[index]}.
     *
     * @return The index of the next argument to be parsed, or {@code -1} if {@code args[index]} is
     *     not a filter option.
     * @throws IllegalArgumentException if the option is a filter option but its value is missing or
     *     malformed.
     */
    static int parseOption(final SessionFilter filter, final String[] args, final int index) {
        final String arg = args[index];
        final String key;
        // Both "--" and "-" are accepted, so "-include-host" works like "--include-host". The "--"
        // test must come first, or the key would keep a leading dash.
        if (arg.startsWith("--")) {
            key = arg.substring(2);
        } else if (arg.startsWith("-")) {
            key = arg.substring(1);
        } else {
            return -1;
        }

        // Each recognised option consumes exactly one following value, hence index + 2.
        switch (key) {
            case "include-mime":
                filter.addIncludeContentType(readValue(args, index, key));
                return index + 2;
            case "exclude-mime":
                filter.addExcludeContentType(readValue(args, index, key));
                return index + 2;
            case "include-host":
                filter.addIncludeHost(readValue(args, index, key));
                return index + 2;
            case "exclude-host":
                filter.addExcludeHost(readValue(args, index, key));
                return index + 2;
            case "include-method":
                filter.addAllowedMethod(readValue(args, index, key));
                return index + 2;
            case "exclude-method":
                filter.addBlockedMethod(readValue(args, index, key));
                return index + 2;
            case "max-response-size":
                filter.setMaxSize(parseSize(readValue(args, index, key)));
                return index + 2;
            // An unrecognised dash-prefixed key is left to the caller, which may treat it as help
            // or as an error.
            default:
                return -1;
        }
    }

    /**
     * Prints the shared filter options as help text.
     */
    static void printOptions(final PrintStream stream) {
        // Only the "--" forms are listed, although parseOption also accepts a single dash.
        stream.println("  --include-mime <pattern>     keep only transactions matching the MIME glob (repeatable)");
        stream.println("  --exclude-mime <pattern>     drop transactions matching the MIME glob (repeatable)");
        stream.println("  --include-host <pattern>     keep only transactions matching the host glob (repeatable)");
        stream.println("  --exclude-host <pattern>     drop transactions matching the host glob (repeatable)");
        stream.println("  --include-method <method>    keep only transactions with this HTTP method (repeatable)");
        stream.println("  --exclude-method <method>    drop transactions with this HTTP method (repeatable)");
        stream.println("  --max-response-size <bytes>  drop transactions whose response exceeds this size (suffixes: k, m, g)");
    }

    /**
     * The next argument is taken as the value whatever it looks like, so "--include-host
     * --exclude-host" uses "--exclude-host" as the host pattern. The error text always shows "--",
     * even when the option was given with one dash.
     */
    private static String readValue(final String[] args, final int index, final String key) {
        if (index + 1 >= args.length) {
            throw new IllegalArgumentException("--" + key + " requires a value");
        }
        return args[index + 1];
    }

    /**
     * Sizes use binary multiples: "1m" is 1 * 1024 * 1024 = 1048576 bytes, and "2KB" is lowercased
     * to "2kb" and becomes 2 * 1024 = 2048.
     */
    private static long parseSize(final String value) {
        final String raw = value.trim().toLowerCase();
        final long multiplier;
        final String number;
        if (raw.endsWith("kb") || raw.endsWith("k")) {
            multiplier = 1024L;
            // The two-letter suffix is stripped when present, otherwise the single letter. "10 kb"
            // leaves "10 ", which the later trim cleans up.
            number = raw.substring(0, raw.length() - (raw.endsWith("kb") ? 2 : 1));
        } else if (raw.endsWith("mb") || raw.endsWith("m")) {
            multiplier = 1024L * 1024L;
            number = raw.substring(0, raw.length() - (raw.endsWith("mb") ? 2 : 1));
        } else if (raw.endsWith("gb") || raw.endsWith("g")) {
            multiplier = 1024L * 1024L * 1024L;
            number = raw.substring(0, raw.length() - (raw.endsWith("gb") ? 2 : 1));
        } else {
            // With no suffix the value is plain bytes; a bare "b" suffix is not recognised and
            // makes parsing fail.
            multiplier = 1L;
            number = raw;
        }

        try {
            // Decimal values such as "1.5m" are rejected, because parseLong accepts only whole
            // numbers.
            return Long.parseLong(number.trim()) * multiplier;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid size value: " + value);
        }
    }
}
