/*
 * Opens a conditional GET for a URI with fixed 10-second connect and read timeouts, and wraps the
 * connection and a status code in an HttpResponse. A positive ifModifiedSince sets the
 * If-Modified-Since header, and a non-null eTag is sent as If-None-Match.
 */
package com.xk72.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public final class HttpConnector implements ResourceFetcher {

  private static final int TIMEOUT_MILLIS = 10000;


  @Override
  public final HttpResponse fetch(URI url, long ifModifiedSince, String eTag) throws IOException {
    URLConnection conn = url.toURL().openConnection();
    conn.setConnectTimeout(TIMEOUT_MILLIS);
    conn.setReadTimeout(TIMEOUT_MILLIS);
    conn.setDoInput(true);
    conn.setDoOutput(false);
    if (ifModifiedSince > 0)
      conn.setIfModifiedSince(ifModifiedSince);
    if (eTag != null)
      conn.setRequestProperty("If-None-Match", eTag);

    conn.connect();
    int responseCode;
    if (conn instanceof HttpURLConnection) {
      HttpURLConnection http_conn = (HttpURLConnection)conn;
      responseCode = http_conn.getResponseCode();
    }
    else {
      // Non-HTTP connections such as file URLs have no status line, so one is made up. A
      // last-modified time equal to the requested one gives 304, and anything else gives 200.
      if (ifModifiedSince > 0 && ifModifiedSince == conn.getLastModified())
        responseCode = HttpURLConnection.HTTP_NOT_MODIFIED;
      else
        responseCode = HttpURLConnection.HTTP_OK;
    }
    return new HttpResponse(conn, responseCode);
  }

}
