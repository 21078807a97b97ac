/*
 * Mutable holder for negotiated session details. The strings and session id start as null and the
 * creation time as -1.
 */
package com.xk72.proxy.ssl;

import java.security.cert.Certificate;

final class SslSessionInfo {
    public String cipherSuite = null;
    public String protocol = null;
    public String applicationProtocol = null;
    public Certificate[] peerCertificates;
    public byte[] sessionId = null;
    public long sessionCreationTime = -1;
}
