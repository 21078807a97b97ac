/*
 * Checks a partly received byte buffer for an HTTP first line. It returns TRUE once the bytes form
 * a complete valid line, FALSE as soon as they cannot, and null when more bytes are needed. A
 * request line needs a token method, a non-empty target and an HTTP version. A status line needs a
 * version, then a three-digit code, then a line end somewhere after it.
 */
package com.xk72.proxy.http;

import java.nio.charset.StandardCharsets;

public final class HttpHeaderParser {

    private static final byte[] httpPrefix = "HTTP/".getBytes(StandardCharsets.ISO_8859_1);

    private static final byte[] tokenSeparators = "()<>@,;:\\\"/[]?={}".getBytes(StandardCharsets.ISO_8859_1);

    public static Boolean checkFirstLine(boolean isRequest,byte[] buf,int len) {
        int s = 0;
        int e = len+s;

        while (s < e && (buf[s] == '\n' || buf[s] == '\r')) ++s;
        // A buffer holding only line breaks needs more bytes.
        if (s >= e) return null;

        int t1 = findTokenEnd(buf,s,e);
        // A first token that ends at a line break means the line has too few parts.
        if (t1 < e && (buf[t1] == '\n' || buf[t1] == '\r')) return Boolean.FALSE;

        if (isRequest) {
            // check token #1
            for (int i = s;i < t1;i++) {
                boolean p = false;
                byte c = buf[i];
                // Method bytes must be visible ASCII (33 to 126) and not separators, so "GET"
                // passes and "GE/T" fails.
                if (c >= 33 && c <= 126) {
                    p = true;
                    for (byte sep:tokenSeparators) {
                        if (c == sep) {
                            p = false;
                            break;
                        }
                    }
                }
                if (!p) return Boolean.FALSE;
            }
            // A complete but empty first token can only come from a buffer that starts with a
            // space or tab.
            if (t1 < e && t1-s == 0) return Boolean.FALSE;
        } else {
            if (!isValidVersion(buf,e,s,t1)) return Boolean.FALSE;
        }

        // t1+1 skips the delimiter; when t1 equals e, s lands past the end and the result is null.
        s = skipSpaces(buf,t1+1,e);
        if (s >= e) return null;

        int t2 = findTokenEnd(buf,s,e);

        if (isRequest) {
            if (t2 < e && (buf[t2] == '\n' || buf[t2] == '\r')) return Boolean.FALSE;
            if (t2 < e && t2-s == 0) return Boolean.FALSE;
        } else {
            // check status code
            int l2 = t2-s;
            // A code longer than three characters is rejected; a shorter one is allowed only while
            // it still runs to the end of the buffer.
            if (l2 > 3) return Boolean.FALSE;
            if (t2 < e && l2<3) return Boolean.FALSE;
            for (int i = s;i < t2;i++) {
                if (!isDigit(buf[i])) {
                    return Boolean.FALSE;
                }
            }
            // For example, "HTTP/1.1 200 OK\r" gives TRUE, while "HTTP/1.1 200 OK" with no line
            // end yet gives null.
            if (l2 == 3) {
                boolean p = false;
                for (int i = t2;i < e;i++) {
                    if (buf[i] == '\n' || buf[i] == '\r') {
                        p = true;
                        break;
                    }
                }
                if (p) {
                    return Boolean.TRUE;
                } else return null;
            } else return null;
        }

        s = skipSpaces(buf,t2+1,e);
        if (s >= e) return null;

        int t3 = findTokenEnd(buf,s,e);

        if (isRequest) {
            // A valid version must be followed directly by a line break; any other byte after it
            // rejects the line.
            if (!isValidVersion(buf,e,s,t3)) return Boolean.FALSE;
            if (t3 < e) {
                if (buf[t3] == '\n' || buf[t3] == '\r') {
                    return Boolean.TRUE;
                } else return Boolean.FALSE;
            } else return null;
        }

        return null;
    }

    /**
     * The first five bytes must spell HTTP/ and the rest must be digits or dots. A complete token
     * shorter than 8 bytes is rejected, so "HTTP/1." fails and "HTTP/1.1" passes. An unfinished
     * token is checked only as far as it goes.
     */
    private static boolean isValidVersion(byte[] buf,int e,int s,int t) {
        for (int i = s;i < t;i++) {
            int o = i-s;
            if (o < httpPrefix.length) {
                if (buf[i] != httpPrefix[o]) return false;
            } else {
                if (!isDigit(buf[i]) && buf[i] != '.') return false;
            }
        }
        if (t < e && t-s < 8) return false;
        return true;
    }

    private static int findTokenEnd(byte[] buf,int s,int e) {
        while (s < e && buf[s] != ' ' && buf[s] != '\t' && buf[s] != '\n' && buf[s] != '\r') ++s;
        return s;
    }

    private static int skipSpaces(byte buf[],int s,int e) {
        while (s < e && (buf[s] == ' ' || buf[s] == '\t')) ++s;
        return s;
    }

    private static boolean isDigit(byte b) {
        return b >= '0' && b <= '9';
    }

}
