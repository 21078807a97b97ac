/*
 * Copies what a client proposes in its ClientHello into a ProxyEvent, along with its handshake
 * record size and handshake duration. The values arrive through callbacks from the parser base
 * class. A fatal alert is recorded only while the event holds no alert yet.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ClientHelloRecorder extends SSLHandshakeParser {

    private final ProxyEvent event;

    ClientHelloRecorder(SSLRemoteConnection remote, ProxyEvent event) {
        this.event = event;
        Objects.requireNonNull(remote);
    }

    @Override
    protected final void onClientHello(ClientHello hello) {
        event.setProposedSslProtocol(hello.highestVersion().getName());
        event.setProposedSslSessionID(hello.getSessionId());
        // Copies the ALPN list so that later changes to the hello's list don't reach the event; a
        // null list stays null.
        event.setProposedAlpnProtocols(hello.getAlpnProtocols() == null ? null : new ArrayList<>(hello.getAlpnProtocols()));
        event.setProposedCipherSuites(Stream.of(hello.getCipherSuites()).map(c -> c.getName()).collect(Collectors.toList()));
        event.setProposedExtensions(hello.getExtensions());
    }

    @Override
    protected final void onRecordBytes(long handshakeSize) {
        // The long is cast to int, so only its low 32 bits are kept.
        event.setRequestHandshakeSize((int) handshakeSize);
    }

    @Override
    protected final void onHandshakeElapsed(long sslDuration) {
        // Keeps the longest duration reported: 120 followed by 80 leaves 120.
        if (event.getSslDuration() == null || sslDuration > event.getSslDuration()) {
            event.setSslDuration(sslDuration);
        }
    }

    @Override
    public final void onAlert(byte level, byte description) {
        // level 2 is a fatal alert
        if (event.getSslAlert() == 0 && level == 2 && description != 0) {
            // if multiple reported, keep first
            event.setSslAlert(description);
        }
    }


}
