/*
 * Text helpers built on StringUtil: joining lists, splitting host-style lists, short names for
 * exceptions, and percent encoding and decoding over UTF-8 bytes.
 */
package com.xk72.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class TextUtils extends StringUtil
{
	private final static Charset charset = Charset.forName("UTF-8");

	public static String joinLines(List<?> lines)
	{
		String delim = "\n";
        StringBuilder output = new StringBuilder();
        if (lines != null) {
            for (Object o : lines) {
                output.append(o);
                output.append(delim);
            }
            // Cuts off the trailing newline added after the last item. An empty list, or a single
            // empty item, gives "".
            return (output.length() > 0) ? output.substring(0, output.length() - delim.length()) : "";
        } else {
            return "";
        }
	}

	public static List<String> split(String text)
	{
		// Commas and whitespace both separate tokens, so "a, b\tc" gives [a, b, c].
		StringTokenizer tok = new StringTokenizer(text, ", \t\r\n");
		ArrayList<String> hosts = new ArrayList<String>();
		while (tok.hasMoreTokens()) {
			hosts.add(tok.nextToken());
		}
		// Returns null, not an empty list, when the text holds no tokens.
		return (!hosts.isEmpty()) ? hosts : null;
	}
	
	public static String describe(Exception e)
	{
		if (e.getMessage() != null) {
			return simpleName(e.getClass()) + ": " + e.getMessage();
		} else {
			return simpleName(e.getClass());
		}
	}

	public static String simpleName(Class<?> c)
	{
		// The type name is cut after its last dot, then a trailing "Exception" and then a trailing
		// "Error" are removed, so java.io.IOException becomes "IO".
		String result = c.getName();
		int dot;
		if ((dot = result.lastIndexOf('.')) != -1) {
			result = result.substring(dot + 1);
		}
		if (result.endsWith("Exception")) {
			result = result.substring(0, result.length() - "Exception".length());
		}
		if (result.endsWith("Error")) {
			result = result.substring(0, result.length() - "Error".length());
		}
		return result;
	}

    public static String urlEncode(String value, boolean encodeForwardSlashes)
	{
		// Fast path: the value is returned unchanged when every char is already unreserved.
		boolean ok = true;
		for (int i = 0; i < value.length(); i++) {
			if (!isUnreserved(value.charAt(i))) {
				ok = false;
				break;
			}
		}
		if (ok) {
			return value;
		}

		byte[] b = value.getBytes(TextUtils.charset);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// Bytes are checked one by one after UTF-8 encoding. Bytes of multi-byte characters
			// are negative, so they never pass as unreserved and are always percent-encoded.
			if (isUnreserved((char)b[i])) {
                result.append((char)b[i]);
            } else if (encodeForwardSlashes && ((char)b[i] == '/')) {
                result.append(File.separatorChar);
            } else {
                result.append('%');
                // Writes the high and low nibbles as lowercase hex, so '/' (0x2F) becomes "%2f".
                result.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
                result.append(Character.forDigit(b[i] & 0xF, 16));
            }
        }

		return result.toString();
	}

	private static boolean isUnreserved(char c)
	{
		if ((c >= 'a') && (c <= 'z')) {
			return true;
		} else if ((c >= 'A') && (c <= 'Z')) {
			return true;
		} else if ((c >= '0') && (c <= '9')) {
			return true;
        } else
            switch (c) {
                case '-':
                case '_':
                case '.':
                // A space counts as unreserved here, so it is kept as is and not encoded.
                case ' ':
                case '(':
                case ')':
                    return true;
            }
        return false;
	}

    public static String urlDecode(String value)
    {
        // Values without any '%' are returned unchanged.
        if (value.indexOf('%') < 0) {
            return value;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c;
            if ((c = value.charAt(i)) == '%') {
                // Each %XY adds one raw byte. Bytes are gathered before decoding so that
                // multi-byte UTF-8 sequences rebuild correctly.
                out.write((Character.digit(value.charAt(i + 1), 16) << 4) | Character.digit(value.charAt(i + 2), 16));
                i += 2;
            } else {
                int start = i;
                // Copies the whole run of text up to the next '%' in one step, re-encoded as
                // UTF-8.
                while ((i + 1 < value.length()) && (value.charAt(i + 1) != '%')) {
                    i++;
                }
                byte[] b = value.substring(start, i + 1).getBytes(charset);
                out.write(b, 0, b.length);
            }
        }

        return new String(out.toByteArray(), charset);
    }
}
