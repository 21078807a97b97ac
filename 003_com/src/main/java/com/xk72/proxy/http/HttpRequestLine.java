/*
 * Splits an HTTP request line on whitespace into method, URI and version, and rebuilds it in
 * toString. A null line or a line with fewer than two tokens raises HttpFieldsException.
 */
package com.xk72.proxy.http;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.SneakyThrows;

@Getter
public final class HttpRequestLine {
    private String method;
    private String uri;
    private String version;

    @SneakyThrows
    public HttpRequestLine(String value) {
        if (value == null) {
            throw new HttpFieldsException("Invalid first line in request");
        }

        StringTokenizer tokens = new StringTokenizer(value);
        try {
            method = tokens.nextToken();
            uri = tokens.nextToken();
            // Tokens after the third are ignored.
            if (tokens.hasMoreTokens()) {
                version = tokens.nextToken();
            } else {
                // only two tokens: the second one is the version
                version = uri;
                uri = "";
            }
        } catch (NoSuchElementException nsee) {
            throw new HttpFieldsException("Invalid first line in request: " + value);
        }
    }

    @Override
    public final String toString() {
        // The URI is empty after a two-token line, so no second space is printed: input "GET
        // HTTP/1.0" prints back as "GET HTTP/1.0".
        return method + " " + uri + (uri.length() > 0 ? " " : "") + version;
    }
}
