/*
 * Tests whether text matches a search term, either literally or as a regex, with options for case
 * and whole-string matching.
 */
package com.xk72.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.xk72.common.util.RegexUtils;

public final class StringMatcher
{
    /**
     * Here value is the term and search is the text searched: value is compiled or looked for
     * inside search.
     */
    public static boolean matches(String value, String search, boolean caseSensitive, boolean matchWholeString, boolean isRegex)
    {
        // If either side is blank, the result is true only when both are blank. For example, a
        // blank term against "abc" gives false.
        if (StringUtil.isBlank(search) || StringUtil.isBlank(value)) {
            if (!StringUtil.isBlank(search) || !StringUtil.isBlank(value)) {
                return false;
            } else {
                return true;
            }
        }

        if (isRegex) {
            Pattern pattern = RegexUtils.compileWithFlags(value, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(search);
            if (matchWholeString) {
                // matches needs the whole text to fit the pattern, while find accepts any
                // substring hit.
                return matcher.matches();
            } else {
                return matcher.find();
            }
        } else {
            if (matchWholeString) {
                if (caseSensitive) {
                    return value.equals(search);
                } else {
                    return value.equalsIgnoreCase(search);
                }
            } else {
                if (caseSensitive) {
                    return (search.indexOf(value) != -1);
                } else {
                    // Both sides are lowercased, so a term of "Foo" matches "xfooy".
                    return (search.toLowerCase().indexOf(value.toLowerCase()) != -1);
                }
            }
        }
    }
}
