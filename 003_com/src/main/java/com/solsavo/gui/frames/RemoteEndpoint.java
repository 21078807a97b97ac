/*
 * Value type for a remote address, port and optional proxy protocol, so a connection's endpoint
 * list holds each combination only once.
 */
package com.solsavo.gui.frames;

import java.net.InetAddress;
import java.util.Objects;

final class RemoteEndpoint {

    private InetAddress address;
    private int port;
    private String proxyProtocol;

    RemoteEndpoint(InetAddress address, int port, String proxyProtocol) {
        this.address = address;
        this.port = port;
        this.proxyProtocol = proxyProtocol;
    }

    @Override
    public final int hashCode() {
        // The hash combines the same three fields that equals compares, with a null protocol
        // hashing as 0, so equal endpoints hash alike.
        int result = 31 + address.hashCode();
        result = 31 * result + (proxyProtocol == null ? 0 : proxyProtocol.hashCode());
        return 31 * result + port;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        RemoteEndpoint remoteEndpoint = (RemoteEndpoint) object;
        if (port == remoteEndpoint.port && address.equals(remoteEndpoint.address) && Objects.equals(proxyProtocol, remoteEndpoint.proxyProtocol)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String toString() {
        if (proxyProtocol == null) {
            // Without a protocol the text is just address:port; with one it reads "<protocol>
            // proxy to <address>:<port>".
            return address + ":" + port;
        }
        return proxyProtocol + " proxy to " + address + ":" + port;
    }

}
