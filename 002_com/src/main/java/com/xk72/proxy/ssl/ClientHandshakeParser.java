/*
 * Copies what a client proposes in its hello into the proxy event, along with the size of the
 * client's handshake, the longest elapsed time reported and the first fatal alert. Each callback
 * writes into the single ProxyEvent given to the constructor.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ClientHandshakeParser extends SSLHandshakeParser {
    private ProxyEvent event;

    /**
     * The server connection is only checked for null and is not kept; the event is stored without
     * a check.
     */
    ClientHandshakeParser(SSLRemoteConnection aServer, ProxyEvent aEvent) {
        this.event = aEvent;
        Objects.requireNonNull(aServer);
    }

    @Override
    protected final void onClientHello(ClientHello aClientHello) {
        event.setProposedSslProtocol(aClientHello.highestVersion().getName());
        event.setProposedSslSessionID(aClientHello.getSessionId());
        // The ALPN list is copied into a new ArrayList so the event does not share the hello's
        // list, and a null list stays null.
        event.setProposedAlpnProtocols(aClientHello.getAlpnProtocols() == null ? null : new ArrayList<>(aClientHello.getAlpnProtocols()));
        event.setProposedCipherSuites(Stream.of(aClientHello.getCipherSuites()).map(CipherSuite::getCipherName).collect(Collectors.toList()));
        event.setProposedExtensions(aClientHello.getExtensions());
    }

    @Override
    protected final void onTotalBytes(long aNumBytes) {
        event.setRequestHandshakeSize((int) aNumBytes);
    }

    @Override
    protected final void onElapsed(long aMillis) {
        // Keeps the largest elapsed value reported: reports of 40 then 25 leave 40.
        if (event.getSslDuration() == null || aMillis > event.getSslDuration())
            event.setSslDuration(aMillis);
    }

    @Override
    public final void onAlert(byte aLevel, byte aAlert) {
        // A stored value of 0 means no alert yet, so only the first non-zero fatal alert is kept
        // and later alerts never overwrite it.
        if (event.getSslAlert() == 0) {
            if (aLevel == 2 && aAlert != 0) // fatal alert level
                event.setSslAlert(aAlert);
        }
    }
}
