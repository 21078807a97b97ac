/*
 * Describes where a request goes: scheme, host, port, path, URL, plus its headers.
 */
package com.xk72.proxy;

public interface RequestTarget {

   boolean isSecure();

   String getScheme();

   String getHost();

   int getPort();

   boolean isWebSocket();

   String getPath();

   String getUrl();

   EditableRequest getHeaders();
}
