/*
 * Exposes an open URLConnection and its status code through the CachedResource interface,
 * forwarding body, length, dates and header lookups straight to the connection. close releases the
 * connection: it disconnects HTTP connections and closes the input stream of other kinds.
 */
package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;

import lombok.Getter;

@SuppressWarnings({"null","restriction"})
final class HttpResponse implements CachedResource {

  private final URLConnection connection;
  @Getter
  private final int statusCode;


  HttpResponse(URLConnection connection, int statusCode) {
    this.connection = connection;
    this.statusCode = statusCode;
  }

  // For non-HTTP connections, an IOException from opening the stream here is swallowed, so close
  // never throws.
  @Override
  public final void close() {
    if (connection instanceof HttpURLConnection)
      ((HttpURLConnection)connection).disconnect();
    else {
      try {
        connection.getInputStream().close();
      } catch (IOException e) {
        // no stream to release
      }
    }
  }

  @Override
  public final InputStream openStream() throws IOException {
    return connection.getInputStream();
  }

  @Override
  public final long getLength() {
    // -1 when the content length is unknown.
    return connection.getContentLengthLong();
  }

  @Override
  public final long getLastModified() {
    // 0 when the connection reports no last-modified time; getExpires likewise gives 0 when there
    // is no expiry.
    return connection.getLastModified();
  }

  @Override
  public final long getExpires() {
    return connection.getExpiration();
  }

  @Override
  public final String getHeader(String key) {
    return connection.getHeaderField(key);
  }

  @Override
  public final long getDateHeader(String key) {
    // 0 when the header is absent or not a date.
    return connection.getHeaderFieldDate(key, 0);
  }

  @Override
  public final List<String> getHeaders(String key) {
    // Map lookup on the header map, so this gives null when the header is absent.
    return connection.getHeaderFields().get(key);
  }

}
