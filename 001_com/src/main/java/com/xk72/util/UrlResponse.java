/*
 * Adapts a URLConnection to ResourceResponse, with the status code supplied by the caller.
 * Streams, dates and headers are read straight from the connection.
 */
package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;

import lombok.Getter;

final class UrlResponse implements ResourceResponse
{
    private final URLConnection connection;
    @Getter private final int status;

    UrlResponse(URLConnection connection, int status) {
        this.connection = connection;
        this.status = status;
    }

    @Override
    public final void disconnect2()
    {
        // Only HTTP connections can be disconnected. For other connection types this does nothing.
        if (this.connection instanceof HttpURLConnection) {
            ((HttpURLConnection)this.connection).disconnect();
        }
    }

    @Override
    public final InputStream openStream() throws IOException
    {
        return this.connection.getInputStream();
    }

    @Override
    public final long getDate()
    {
        // Like the expiration and last-modified getters, this follows URLConnection, which returns
        // 0 when the header is missing.
        return this.connection.getDate();
    }

    @Override
    public final long getExpiration()
    {
        return this.connection.getExpiration();
    }

    @Override
    public final long getLastModified()
    {
        return this.connection.getLastModified();
    }

    @Override
    public final String getHeader(String name)
    {
        return this.connection.getHeaderField(name);
    }

    @Override
    public final long getHeaderInt(String name)
    {
        // Gives 0 when the header is missing or not a parsable integer.
        return this.connection.getHeaderFieldInt(name, 0);
    }

    @Override
    public final List<String> getHeaders(String name)
    {
        // The header map lookup returns null when no header has this name.
        return this.connection.getHeaderFields().get(name);
    }
}
