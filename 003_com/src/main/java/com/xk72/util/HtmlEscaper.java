package com.xk72.util;

public final class HtmlEscaper {

    /**
     * Escapes &, <, >, ", ' and / to entities. All other chars, including non-ASCII, pass through.
     */
    public static void appendEscaped(char ch, StringBuilder result) {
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
        // Null in gives null out.
        if (content == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i=0, len=content.length(); i < len; i++) {
            appendEscaped(content.charAt(i), result);
        }
        return result.toString();
    }
}
