/*
 * Tests text against a pattern that is either a regular expression or plain text, whole-string or
 * substring, with or without case. Blank means null or whitespace-only: two blanks match, and a
 * blank never matches a non-blank.
 */
package com.xk72.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.xk72.common.util.RegexUtils;

public final class TextMatcher {

    public static boolean matches(String pattern, String text,
            boolean caseSensitive, boolean exactMatch, boolean isRegex) {
        if (StringUtil.isBlank(text) || StringUtil.isBlank(pattern)) {
            return (StringUtil.isBlank(text) && StringUtil.isBlank(pattern));
        }
        if (isRegex) {
            // Regex mode: exactMatch needs the whole text to match, otherwise any match inside it
            // counts.
            Matcher matcher = RegexUtils.compileWithFlags(pattern,
                    caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(text);
            if (exactMatch) {
                return matcher.matches();
            } else {
                return matcher.find();
            }
        } else {
            // Plain mode tests equality or containment; ignoring case lowercases both sides.
            if (exactMatch) {
                return caseSensitive ? pattern.equals(text)
                        : pattern.equalsIgnoreCase(text);
            } else {
                if (caseSensitive) {
                    return text.indexOf(pattern) != -1;
                } else {
                    return text.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
                }
            }
        }
    }
}
