/*
 * Read-only view of a request target: security, method, host, port, path, query, active flag, plus
 * an editor.
 */
package com.xk72.proxy;

public interface ConnectionInfo {
    boolean isSecure();

    String getHost();

    String getMethod();

    int getPort();

    boolean isActive();

    String getPath();

    String getQuery();

    MutableConnectionInfo getEditor();
}
