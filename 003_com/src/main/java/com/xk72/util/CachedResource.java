/*
 * Declares read access to a cached response: status code, a body stream, length, last-modified and
 * expiry times, header lookups, and close.
 */
package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface CachedResource {

    void close();

    int getStatusCode();

    InputStream openStream() throws IOException;

    long getLength();

    long getLastModified();

    long getExpires();

    String getHeader(String name);

    long getDateHeader(String name);

    List<String> getHeaders(String name);
}
