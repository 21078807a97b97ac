/*
 * Opens a connection to a remote host through an upstream SOCKS5 proxy and returns the socket once
 * the handshake succeeds. connect runs the SOCKS5 stages in order on one socket: method
 * negotiation, optional username/password sub-negotiation, then a CONNECT request. The CONNECT
 * reply is read to its end so the caller's first read sees tunnelled data. Credentials set before
 * connect decide whether username/password is offered. Any failure closes the socket before the
 * exception propagates.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ProxySocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import lombok.Setter;

public class SocksClient {

    private InetAddress proxyAddress;
    private int proxyPort;

    /**
     * Username/password is offered only when both username and password are non-null.
     */
    @Setter private String username;
    @Setter private String password;

    public SocksClient(InetAddress proxyAddress, int proxyPort) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
    }

    /**
     * Either remoteAddress or remoteHost must be given; a non-null address wins, and remoteHost is
     * then only passed to createSocket. The returned socket sits just after the CONNECT reply,
     * ready for relaying, and the caller must close it.
     */
    public final ProxySocket connect(String localAddress, InetAddress remoteAddress, String remoteHost, int remotePort) throws IOException {
        // remoteHost arrives as the proxyName parameter, which the default createSocket ignores.
        ProxySocket conn = createSocket(localAddress, proxyAddress, remoteHost, proxyPort);
        boolean connected = false;
        try {

        DataOutputStream dOut = new DataOutputStream(conn.getOutputStream());
        DataInputStream dIn = new DataInputStream(conn.getInputStream());

        int version, secRead;

        dOut.writeByte(5); // VER
        // With credentials the greeting is 05 02 00 02, offering no-auth and username/password;
        // otherwise it is 05 01 00.
        if (username != null && password != null) {
            dOut.writeByte(2); // NMETHODS
            dOut.writeByte(0); // no auth
            dOut.writeByte(2); // username/password
        } else {
            dOut.writeByte(1); // NMETHODS
            dOut.writeByte(0); // no auth
        }
        dOut.flush();

        // read reply
        if ((version = dIn.readUnsignedByte()) != 5) throw new IOException("External SOCKS proxy version is incompatible: " + version);
        // Any selected method other than 0 (none) or 2 (username/password) aborts, including 255,
        // which a server sends when none of the offered methods is acceptable.
        if ((secRead = dIn.readUnsignedByte()) != 0 && secRead != 2) throw new IOException("Authentication required for external SOCKS proxy: " + secRead);
        // Method 2 is offered only when both credentials are set.
        if (secRead == 2) {
            // Username/Password authentication handshake
            dOut.writeByte(1); // VER
            // Sub-negotiation layout: version 1, then the username length and bytes, then the
            // password length and bytes.
            dOut.writeByte(username.length());
            dOut.writeBytes(username);
            dOut.writeByte(password.length());
            dOut.writeBytes(password);
            dOut.flush();

            // read reply
            dIn.readUnsignedByte(); // VER
            // The sub-negotiation version byte is skipped; only a status of 0 counts as success.
            int status = dIn.readUnsignedByte();
            if (status != 0) throw new IOException("Authentication failed for external SOCKS proxy");
        }

        // relay in a CONNECT request to the external SOCKS proxy
        dOut.writeByte(5); // VER
        dOut.writeByte(1); // CMD (connect)
        dOut.writeByte(0); // RSV

        // send ATYP and destination address
        if (remoteAddress != null) {
            if (remoteAddress instanceof Inet4Address) {
                dOut.writeByte(1);
                dOut.write(remoteAddress.getAddress());
            } else if (remoteAddress instanceof Inet6Address) {
                dOut.writeByte(4);
                dOut.write(remoteAddress.getAddress());
            } else {
                throw new IllegalArgumentException("Invalid host address class provided to SOCKSProxyClient: " + remoteAddress.getClass().getName());
            }
        } else if (remoteHost != null) {
            // send the host name, leaving name resolution to the external SOCKS proxy
            dOut.writeByte(3);
            dOut.writeByte(remoteHost.length()); // len(hostname)
            dOut.writeBytes(remoteHost);
        } else {
            throw new IllegalArgumentException("Neither host address or name were provided to SOCKSProxyClient");
        }
        // writeShort sends the port big-endian as SOCKS expects, e.g. 8080 becomes 1F 90.
        dOut.writeShort(remotePort);
        dOut.flush();

        // read connect reply
        dIn.readUnsignedByte(); // VER
        int status;
        // Non-zero reply codes map to the SOCKS5 error meanings; codes above 9 fall through to the
        // default message.
        if ((status = dIn.readUnsignedByte()) != 0) {
            switch (status) {
                case 1:
                    throw new IOException("External SOCKS proxy reports: general SOCKS server failure");
                case 2:
                    throw new IOException("External SOCKS proxy reports: connection not allowed by ruleset");
                case 3:
                    throw new IOException("External SOCKS proxy reports: Network unreachable");
                case 4:
                    throw new IOException("External SOCKS proxy reports: Host unreachable");
                case 5:
                    throw new IOException("External SOCKS proxy reports: Connection refused");
                case 6:
                    throw new IOException("External SOCKS proxy reports: TTL expired");
                case 7:
                    throw new IOException("External SOCKS proxy reports: Command not supported");
                case 8:
                    throw new IOException("External SOCKS proxy reports: Address type not supported");
                case 9:
                    throw new IOException("External SOCKS proxy reports: unknown error: " + status);
                default:
                    throw new IOException("External SOCKS proxy rejected connection with status: " + status);
            }
        }

        // The bound address and port are read and discarded so they are not mistaken for tunnelled
        // data; their length depends on the address type.
        dIn.readUnsignedByte(); // RSV
        int type = dIn.readUnsignedByte(), len;
        switch (type) {
            case 1: // an IPv4 host address
                dIn.readUnsignedByte();
                dIn.readUnsignedByte();
                dIn.readUnsignedByte();
                dIn.readUnsignedByte();
                break;
            case 3:
                len = dIn.readUnsignedByte();
                for (int i = 0; i < len; i++) dIn.readUnsignedByte();
                break;
            case 4:
                // IPv6 host address
                for (int i = 0; i < 16; i++) dIn.readUnsignedByte();
                break;
            default:
                throw new IOException("Unsupported address type in connect reply: " + type);
        }

        // bound port
        dIn.readUnsignedShort();

        // Marks success so the finally block leaves the socket open for the caller.
        connected = true;
        return conn;
        } finally {
            // Closing on any failure, runtime exceptions included, keeps a half-negotiated socket
            // from leaking; close errors are swallowed so the first exception propagates.
            if (!connected) {
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Hook for subclasses; the default ignores clientAddress and proxyName and connects straight
     * to the proxy endpoint.
     */
    protected ProxySocket createSocket(String clientAddress, InetAddress proxyAddress, String proxyName, int proxyPort) throws IOException {
        return new ProxySocket(proxyAddress, proxyPort);
    }

}
