/*
 * Static string helpers for file extensions, line endings, literal and case-insensitive
 * replacement, hex digests, byte-size labels and capitalization. The extension helpers share one
 * rule: a dot counts only when it comes after the last / or platform separator.
 */
package com.xk72.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class StringUtil {

    public static String getDotExtension(String filename) {
        // Adds the dot back, e.g. report.pdf gives .pdf; no extension gives an empty string.
        String ext = getExtension(filename);
        if (!ext.isEmpty()) {
            return "." + ext;
        }
        return "";
    }

    /**
     * Takes the text after the last dot, e.g. a.tar.gz gives gz and .profile gives profile, but
     * dir.v2/file gives an empty string because that dot is in a directory name.
     */
    public static String getExtension(String filename) {
        int lastDot = filename.lastIndexOf('.');
        int lastSlash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
        if (lastDot != -1 && lastDot > lastSlash) {
            return filename.substring(lastDot + 1);
        } else {
            return "";
        }
    }

    /**
     * Keeps everything before the qualifying dot, e.g. a.tar.gz gives a.tar; without one the name
     * comes back unchanged.
     */
    public static String removeExtension(String filename) {
        int lastDot = filename.lastIndexOf('.');
        int lastSlash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
        if (lastDot != -1 && lastDot > lastSlash) {
            return filename.substring(0, lastDot);
        } else {
            return filename;
        }
    }

    public static String normalizeLineEndings(String in) {
        // Callers test the result for null, so no text gives null.
        if (in == null) {
            return null;
        }
        in = replaceAll(in, "\r\n", "\n");
        in = replaceAll(in, "\r", "\n");
        return in;
    }

    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * Literal, non-regex replacement in one left-to-right pass; matches do not overlap and
     * inserted text is not searched again, e.g. aa replaced by b in aaa gives ba. With no match
     * the same string object is returned.
     */
    public static String replaceAll(String s, String find, String replace) {
        int next = s.indexOf(find);
        if (next != -1) {
            StringBuilder result = new StringBuilder();
            int len = find.length();
            int cur = 0;
            do {
                result.append(s.substring(cur, next));
                result.append(replace);
                cur = next + len;
            } while ((next = s.indexOf(find, cur)) != -1);
            result.append(s.substring(cur));
            return result.toString();
        } else {
            return s;
        }
    }

    /**
     * Finds matches in lowercased copies but copies the unmatched parts from s, so their case is
     * kept and only matched text is replaced.
     */
    public static String replaceIgnoreCase(String s, String find, String replace) {
        String findLower = find.toLowerCase();
        String sLower = s.toLowerCase();
        int next = sLower.indexOf(findLower);
        if (next != -1) {
            StringBuilder result = new StringBuilder();
            int len = findLower.length();
            int cur = 0;
            do {
                result.append(s.substring(cur, next));
                result.append(replace);
                cur = next + len;
            } while ((next = sLower.indexOf(findLower, cur)) != -1);
            result.append(s.substring(cur));
            return result.toString();
        } else {
            return s;
        }
    }

    /**
     * Hashes the UTF-8 bytes and returns lowercase hex, two digits per byte; an unknown algorithm
     * name becomes IllegalArgumentException.
     */
    public static String digestHex(String in, String algorithm) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            bytes = digest.digest(in.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e.toString());
        }
        StringBuilder encoded = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xFF maps negative bytes to 0-255, and one-digit results get a leading 0, e.g.
            // byte 10 gives 0a.
            String hi = Integer.toHexString(b & 0xFF);
            if (hi.length() < 2) {
                encoded.append('0');
            }
            encoded.append(hi);
        }
        return encoded.toString();
    }

    /**
     * Uses decimal units of 1000 and whole numbers rounded half-even, e.g. 1500 gives 2KB, 2500
     * gives 2KB and 999999 gives 1,000KB; separators follow the default locale.
     */
    public static String formatByteSize(long bytes) {
        if (bytes < 1000L) {
            return String.valueOf(bytes) + "B";
        }
        if (bytes < 1000000L) {
            return new DecimalFormat("###,###,###,##0").format((double) bytes / 1000d) + "KB";
        }
        if (bytes < 1000000000L) {
            return new DecimalFormat("###,###,###,##0").format((double) bytes / 1000000d) + "MB";
        }
        return new DecimalFormat("###,###,###,##0").format((double) bytes / 1000000000d) + "GB";
    }

    /**
     * Upper-cases only the first character; the empty string is returned as is.
     */
    public static String capitalize(String in) {
        if (in.length() > 0) {
            return in.substring(0, 1).toUpperCase() + in.substring(1);
        } else {
            return in;
        }
    }
}
