/*
 * Hands the end of a JSSE handshake over to other threads. handshakeCompleted copies the cipher
 * suite and protocol into the rule config and stores the peer certificates on the remote
 * connection. It also puts them in the event if it has none, then releases callers blocked in
 * awaitHandshake.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ProxyRuleConfig;

import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeListener implements HandshakeCompletedListener {
 
    private final ProxyEvent event;
    private final ProxyRuleConfig sslOptions;
 
    /**
     * The connection that receives the peer certificates of the handshake.
     */
    private SSLRemoteConnection remote;
    
    /**
     * Guarded by this object's monitor; once set to true it is never reset.
     */
    private boolean handshakeDone;

    HandshakeListener(SSLRemoteConnection remote, ProxyEvent event, ProxyRuleConfig sslOptions) {
        Objects.requireNonNull(remote);
        this.remote = remote;
        this.event = event;
        this.sslOptions = sslOptions;
    }

    @Override
    public final void handshakeCompleted(HandshakeCompletedEvent event) {
        sslOptions.setTag(event.getCipherSuite());
        sslOptions.setLabel(event.getSession().getProtocol());
        try {
            remote.peerCertificates = event.getPeerCertificates();
            // An existing certificate list in the event is not replaced.
            if (this.event.getServerCertificates() == null) {
                this.event.setServerCertificates(Arrays.asList(remote.peerCertificates));
            }
        } catch (SSLPeerUnverifiedException pue) {
            // The remote's certificates stay as they were, but waiting callers are still released
            // below.
            SSLRemoteConnection.logger.warn("Error getting peer certificates: " + pue, pue);
        }
        // Set under the monitor after the certificate handling, so a released waiter also sees the
        // stored certificates.
        synchronized (this) {
            handshakeDone = true;
            notifyAll();
        }
    }

    public final boolean awaitHandshake() {
        synchronized (this) {
            // Loops to guard against spurious wakeups; interrupts are swallowed, so the method
            // returns only after completion and always returns true.
            while (!handshakeDone) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                    // keep waiting
                }
            }
            return true;
        }
    }
}
