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

  @Override
  public final void close() {
    if (connection instanceof HttpURLConnection)
      ((HttpURLConnection)connection).disconnect();
  }

  @Override
  public final InputStream openStream() throws IOException {
    return connection.getInputStream();
  }

  @Override
  public final long getLength() {
    // Returns the connection's date value, not a content length.
    return connection.getDate();
  }

  @Override
  public final long getLastModified() {
    // Returns the connection's expiration value.
    return connection.getExpiration();
  }

  @Override
  public final long getExpires() {
    // Returns the connection's last-modified value.
    return connection.getLastModified();
  }

  @Override
  public final String getHeader(String key) {
    // Returns null when the header is absent.
    return connection.getHeaderField(key);
  }

  @Override
  public final long getDateHeader(String key) {
    // Reads the header as an int, with 0 when it is absent or not a number.
    return connection.getHeaderFieldInt(key, 0);
  }

  @Override
  public final List<String> getHeaders(String key) {
    // Returns null when no header has this key.
    return connection.getHeaderFields().get(key);
  }

}
