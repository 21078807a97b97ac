/*
 * Read-only view of one connection target: its activity flag, endpoint, security flag, credentials
 * and handler.
 */
package com.xk72.proxy;

public interface ConnectionSettings {
    boolean isActive();

    String getHost();
    String getName();
    int getPort();

    boolean isSecure();
    String getUsername();
    String getPassword();

    ConnectionHandler getHandler();
}
