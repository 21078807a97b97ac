/*
 * Mutable holder for one TLS session's protocol, host, session id, ticket and certificates, plus a
 * timestamp that stays -1 until set.
 */
package com.xk72.proxy.ssl;

import java.security.cert.Certificate;

/* package private */ final class SSLSessionInfo {

    public String protocol = null;

    public String host = null;

    public String sessionId = null;

    public byte[] sessionTicket = null;

    public Certificate[] certificates;

    public long timestamp = -1;

    SSLSessionInfo() {
    }

}
