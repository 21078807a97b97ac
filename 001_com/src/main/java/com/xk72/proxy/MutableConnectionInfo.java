/*
 * Writable ConnectionInfo adding setters for the target fields and the active and enabled flags.
 */
package com.xk72.proxy;

public interface MutableConnectionInfo extends ConnectionInfo {
    void setEnabled(boolean enabled);

    void setMethod(String method);

    void setHost(String host);

    void setPort(int port);

    void setActive(boolean active);

    void setPath(String path);

    void setQuery(String query);
}
