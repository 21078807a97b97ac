/*
 * Parses an HTTP status line into version, numeric status code and an optional reason phrase,
 * rebuilt in toString. HttpFieldsException is raised for null input, a first token not starting
 * with "HTTP/", a non-numeric code or fewer than two tokens.
 */
package com.xk72.proxy.http;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.SneakyThrows;

@Getter
public final class HttpStatusLine {
    private int statusCode;
    private String version;
    private String reason;

    @SneakyThrows
    public HttpStatusLine(String value) {
        String token;

        if (value == null) {
            throw new HttpFieldsException("Invalid first line in response");
        }

        StringTokenizer tokens = new StringTokenizer(value);
        try {
            version = tokens.nextToken();
            // The prefix check is case-sensitive, so "http/1.1" is rejected.
            if (!version.startsWith("HTTP/")) {
                throw new HttpFieldsException("Invalid first line in response: " + value);
            }
            token = tokens.nextToken();
            try {
                // The code is not range-checked; any value that parses as an int is accepted.
                statusCode = Integer.parseInt(token);
            } catch (NumberFormatException nfe) {
                throw new HttpFieldsException("Invalid first line in response: " + value);
            }
            if (tokens.hasMoreTokens()) {
                // An empty delimiter set makes nextToken return the whole rest of the line, so for
                // "HTTP/1.1 404 Not Found" the reason is " Not Found", which trim turns into "Not
                // Found".
                reason = tokens.nextToken("").trim();
            }
        } catch (NoSuchElementException nsee) {
            throw new HttpFieldsException("Invalid first line in response: " + value);
        }
    }

    @Override
    public final String toString() {
        return version + " " + statusCode + " " + reason;
    }
}
