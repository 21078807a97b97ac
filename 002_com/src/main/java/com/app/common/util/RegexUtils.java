/*
 * Caches compiled regex patterns in a synchronized, access-ordered map keyed by text and flags,
 * and translates glob patterns into regex strings. compile builds a PatternKey and returns the
 * cached Pattern on a hit; on a miss it compiles the pattern and stores it. globToRegex walks the
 * glob one character at a time, tracking whether it is inside square brackets.
 */
package com.app.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Utils mostly for pattern cacheing and auxiliary regex strings handling.
 */
public final class RegexUtils {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// statics ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Global cache of all compiled Patterns with predefined capacity with least recently used policy.
     */
    private static final Map<PatternKey, Pattern> patternCache =
        Collections.synchronizedMap(new LinkedHashMap<PatternKey, Pattern>(1365, .75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<PatternKey, Pattern> eldest) {
                // With access order set, the eldest entry is the least recently used one, so it is
                // removed once a put pushes the size past 8096.
                if (size() > 8096) {
                    return true;
                }

                return false;
            }
        });

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Compile the given regular expression into a pattern.
     *
     * Uses global cache of already compiled patterns
     *
     * @param regex
     * @return pattern
     */
    public static Pattern compile(String regex) {
        return compile(regex, 0);
    }

    /**
     * Compile the given regular expression into a pattern with the given flags.
     *
     * Uses global cache of already compiled patterns.
     *
     * @param regex
     * @param flags
     * @return pattern
     */
    public static Pattern compile(String regex, int flags) {
        // create lookup key
        PatternKey key = new PatternKey(regex, flags);

        Pattern pattern;
        // The get and put are separate synchronized calls, so two threads missing on the same key
        // can both compile, and the later put replaces the earlier, equal pattern.
        if ((pattern = patternCache.get(key)) == null) {
            pattern = Pattern.compile(regex, flags);
            patternCache.put(key, pattern);
        }

        return pattern;
    }

    /**
     * Converts a glob pattern into an equivalent regular expression.
     */
    public static String globToRegex(String patternString) {
        String pattern = patternString;
        char[] patChars = pattern.toCharArray();
        StringBuilder regex = new StringBuilder(2 * patChars.length);
        // Stays true from a [ until the next ]; inside that range wildcards are copied literally.
        boolean bracketContent = false;

        char c = 0;
        for (int i = 0; i < patChars.length; i++) {
            switch (patChars[i]) {
                // Outside brackets * becomes .* and ? becomes a dot, so a*.t?t turns into a.*\.t.t
                // once the literal dot is escaped.
                case '*':
                    if (!bracketContent) {
                        regex.append(".*");
                    } else {
                        regex.append('*');
                    }
                    break;
                case '?':
                    if (!bracketContent) {
                        regex.append('.');
                    } else {
                        regex.append('?');
                    }
                    break;
                case '[':
                    bracketContent = true;
                    regex.append(patChars[i]);
                    // A ! or ^ right after [ becomes regex negation, and a ] right after [ is kept
                    // as a member instead of closing the class, so [!ab] becomes [^ab].
                    if (i + 1 < patChars.length) {
                        switch (patChars[i + 1]) {
                            case '!':
                            case '^':
                                regex.append('^');
                                i++;
                                break;
                            case ']':
                                regex.append(']');
                                i++;
                                break;
                        }
                    }
                    break;
                case '\\':
                    regex.append('\\');
                    // A trailing backslash becomes two, matching a literal backslash. Before * ? [
                    // or ] the backslash is kept together with that character, so \* stays a
                    // literal star. Before any other character the backslash is doubled, so the
                    // backslash itself is matched literally.
                    if (i == patChars.length - 1) {
                        regex.append('\\');
                    } else if ("*?[]".indexOf(patChars[i + 1]) >= 0) {
                        c = patChars[++i];
                        regex.append(c);
                    } else {
                        regex.append('\\');
                    }
                    break;
                case ']':
                    bracketContent = false;
                    regex.append(patChars[i]);
                    break;
                default:
                    // Outside brackets, regex metacharacters and the single quote are escaped;
                    // inside brackets every other character is copied as is.
                    if (!bracketContent && "'*?+[]()|^$.{}\\".indexOf(patChars[i]) >= 0) {
                        regex.append('\\');
                    }
                    regex.append(patChars[i]);
            }
        }

        return regex.toString();
    }

}
