/*
 * Converts between plain text and HTML-safe text. escape replaces six markup-sensitive characters
 * with entities one character at a time through appendEscaped; unescape reverses named and numeric
 * entities in one left-to-right pass.
 */
package com.xk72.util;

public final class HtmlEscaper {

    public static void appendEscaped(char ch, StringBuilder result) {
        // Each case is the code of the character whose entity it appends; every other character
        // passes through unchanged.
        switch ((int) ch) {
            case 60:
                result.append("&lt;");
                break;
            case 62:
                result.append("&gt;");
                break;
            case 34:
                result.append("&quot;");
                break;
            case 38:
                result.append("&amp;");
                break;
            case 39:
                result.append("&#x27;");
                break;
            case 47:
                result.append("&#x2F;");
                break;
            default:
                result.append(ch);
                break;
        }
    }

    public static String escape(String content) {
        // Null passes through; an empty string gives an empty string.
        if (content == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i=0, len=content.length(); i < len; i++) {
            appendEscaped(content.charAt(i), result);
        }
        return result.toString();
    }

    /**
     * Turns the entities &lt; &gt; &quot; &apos; &amp; and numeric character references back into
     * characters. Null in gives null out; an unknown entity is kept as it is.
     */
    public static String unescape(String content) {
        // Text without an ampersand comes back as the same object.
        if (content == null || content.indexOf('&') < 0) {
            return content;
        }
        final StringBuilder result = new StringBuilder(content.length());
        int i = 0;
        while (i < content.length()) {
            final char c = content.charAt(i);
            // The entity runs from the ampersand to the next semicolon anywhere later, so an &
            // with no later ; is copied as text.
            final int semi = c == '&' ? content.indexOf(';', i) : -1;
            if (semi < 0) {
                result.append(c);
                i++;
                continue;
            }
            final String entity = content.substring(i + 1, semi);
            String replacement = null;
            switch (entity) {
                case "lt": replacement = "<"; break;
                case "gt": replacement = ">"; break;
                case "quot": replacement = "\""; break;
                case "apos": replacement = "'"; break;
                case "amp": replacement = "&"; break;
                default:
                    if (entity.startsWith("#")) {
                        try {
                            // #x or #X selects hex, otherwise decimal. A bad number
                            // (NumberFormatException) or an invalid code point from
                            // Character.toChars both throw IllegalArgumentException and leave
                            // replacement null; code points above the 16-bit range become
                            // surrogate pairs.
                            final int code = entity.startsWith("#x") || entity.startsWith("#X")
                                    ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                            replacement = new String(Character.toChars(code));
                        } catch (IllegalArgumentException e) {
                            // not a character reference
                        }
                    }
            }
            // Without a match only the ampersand is copied and scanning resumes at the next
            // character, so later entities still decode, e.g. "a & b &lt;" gives "a & b <".
            if (replacement == null) {
                result.append(c);
                i++;
            } else {
                result.append(replacement);
                // After a match scanning resumes past the semicolon, so nothing is decoded twice:
                // "&amp;lt;" becomes "&lt;".
                i = semi + 1;
            }
        }
        return result.toString();
    }
}
