/*
 * Describes one reverse-proxy entry: a local port, a remote host and port, a name, and the
 * enabled, ssl and active flags. Lombok generates getters, setters, equals and hashCode over these
 * fields. allocatePort fills in a free local port, getPortOrDefault falls back to 80, and clone
 * returns a field-by-field copy.
 */
package com.solsavo.tools;

import java.io.IOException;
import java.net.ServerSocket;

import com.xk72.common.toggle.Switchable;
import com.xk72.common.util.Duplicable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ReverseProxyEntry implements Duplicable, Switchable {
    private Integer localPort;
    private Integer port;
    private String host;
    private String name;
    private boolean enabled = true;
    private boolean ssl;
    private boolean active = true;

    /**
     * Object.clone copies each field. All fields are primitives, wrappers or strings, so the copy
     * shares nothing that can change. A CloneNotSupportedException yields null.
     */
    private ReverseProxyEntry copy() {
        try {
            return (ReverseProxyEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Binding to port 0 lets the OS choose a free port. That port is recorded and the socket is
     * closed at once, so the port is left free rather than held. On an IOException a warning is
     * logged and localPort keeps its previous value.
     */
    public final void allocatePort() {
        try {
            try (ServerSocket serverSocket = new ServerSocket(0)) {
                setLocalPort(serverSocket.getLocalPort());
            }
        } catch (IOException e) {
            ReverseProxiesTool.logger.warn(e.toString(), e);
        }
    }

    public final int getPortOrDefault() {
        if (port != null) return port;
        return 80;
    }

    @Override
    public String toString() {
        // Joins name, localPort, host and port with colons and leaves a segment empty when its
        // value is null. For example, name api, localPort 8080, no host and port 443 give
        // api:8080::443.
        StringBuffer desc = new StringBuffer();
        if (name != null)
            desc.append(name);
        desc.append(':');
        if (localPort != null)
            desc.append(localPort);
        desc.append(':');
        if (host != null)
            desc.append(host);
        desc.append(':');
        if (port != null)
            desc.append(port);
        return desc.toString();
    }

    @Override
    public Object clone() {
        return copy();
    }
}
