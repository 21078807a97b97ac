/*
 * Compiles regular expressions through a shared cache keyed by pattern text and flags, which
 * evicts the least recently used pattern when full. Also turns shell-style globs into regex
 * syntax. compile calls compileWithFlags with no flags. globToRegex returns only a string, which
 * callers may then pass to compile.
 */
package com.xk72.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Caches Pattern instances for efficient reuse in regular expression matching.
 */
public final class RegexUtils {
    private static final Map<PatternKey, Pattern> cache;

    static {
        // The true argument selects access order, so each get moves an entry to the end, and
        // removeEldestEntry drops the least recently used pattern once more than 8096 are held.
        cache = Collections.synchronizedMap(new LinkedHashMap<PatternKey, Pattern>(1365, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<PatternKey, Pattern> eldest) {
                if (size() > 8096) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Retrieves a compiled pattern from the cache, or stores a new pattern for future use.
     */
    public static Pattern compile(String pattern) {
        return compileWithFlags(pattern, 0);
    }

    /**
     * As compile(String pattern) but specifies some flags.
     * @see java.util.regex.Pattern
     */
    public static Pattern compileWithFlags(final String pattern, final int flags) {
        final PatternKey key = new PatternKey(pattern, flags);
        // get and put are separate synchronized calls, so two threads may both compile the same
        // key and the later put replaces the earlier Pattern; if Pattern.compile throws, nothing
        // is cached.
        Pattern ret = cache.get(key);
        if (ret == null) {
            ret = Pattern.compile(pattern, flags);
            cache.put(key, ret);
        }
        return ret;
    }

    /**
     * Converts a POSIX/bash-style glob pattern into a Java regular expression.
     * Supports *, ?, [ ], and backslash escapes.
     */
    public static String globToRegex(String pattern) {
        final char[] ca = pattern.toCharArray();
        // Sized at twice the input because each glob character becomes at most two output
        // characters.
        final StringBuilder newPattern = new StringBuilder(2 * ca.length);
        boolean inBrackets = false;

        for (int i = 0; i < ca.length; i++) {
            switch (ca[i]) {
                // Outside brackets * becomes .* and ? becomes a single dot; inside a bracket
                // expression both are copied as literal members of the set.
                case '*':
                    if (inBrackets) {
                        newPattern.append('*');
                    } else {
                        newPattern.append(".*");
                    }
                    break;
                case '?':
                    if (inBrackets) {
                        newPattern.append('?');
                    } else {
                        newPattern.append('.');
                    }
                    break;
                case '[':
                    inBrackets = true;
                    newPattern.append(ca[i]);
                    // parse ^ or ! or ], e.g. [^abc], [!abc], []]
                    if ((i + 1) < ca.length) {
                        // A leading ! or ^ after the opening bracket becomes ^, so "[!a]" gives
                        // "[^a]"; a leading ] is copied and skipped so it does not end the bracket
                        // state.
                        switch (ca[i + 1]) {
                            case '^':
                            case '!':
                                newPattern.append('^');
                                i++;
                                break;
                            case ']':
                                newPattern.append(']');
                                i++;
                                break;
                        }
                    }
                    break;
                case ']':
                    inBrackets = false;
                    newPattern.append(ca[i]);
                    break;
                case '\\':
                    // A trailing backslash becomes two backslashes. Before *, ?, [ or ] it is
                    // copied together with that character, so "a\*" stays "a\*". Before anything
                    // else, a second backslash is added and the next character is handled on the
                    // following pass.
                    newPattern.append('\\');
                    if (i == ca.length-1) {
                        newPattern.append('\\');
                    } else {
                        boolean escapeable = ('*' == ca[i+1]) || ('?' == ca[i+1]) || ('[' == ca[i+1]) || (']' == ca[i+1]);
                        if (escapeable) {
                            newPattern.append(ca[++i]);
                        } else {
                            newPattern.append('\\');
                        }
                    }
                    break;
                default:
                    // escape regex metacharacters outside brackets
                    if (!inBrackets && ("'*?+[]()|^$.{}\\".indexOf(ca[i]) >= 0)) {
                        newPattern.append('\\');
                    }
                    newPattern.append(ca[i]);
            }
        }

        return newPattern.toString();
    }
}
