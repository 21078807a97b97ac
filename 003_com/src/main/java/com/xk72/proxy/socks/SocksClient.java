/*
 * Opens a TCP connection to a configured SOCKS5 proxy and performs the client handshake, so the
 * returned socket carries raw data to the target. connect offers authentication methods and runs
 * the username/password exchange only if the proxy picks it. It then sends a CONNECT request and
 * consumes the whole reply, including the bound address. The socket itself comes from the
 * overridable createConnection. If the handshake throws an IOException or RuntimeException, the
 * socket is closed before the exception propagates.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.FallbackBindSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import lombok.Setter;

/**
 * SOCKS5 client that opens connections through an external SOCKS proxy.
 */
public class SocksClient {
    /**
     * Credentials are offered to the proxy only when both are non-null; writeBytes sends the low
     * byte of each char.
     */
    @Setter
    private String username, password;
    private InetAddress proxyAddress;
    private int proxyPort;

    public SocksClient(InetAddress proxyAddress, int proxyPort) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
    }

    /**
     * Hook for obtaining the underlying socket. connect calls it with the proxy's address and
     * port, and passes the target host and socketKey through unchanged so an override can use
     * them.
     */
    protected FallbackBindSocket createConnection(String socketKey, InetAddress address, String host, int port) throws IOException {
        return new FallbackBindSocket(address, port);
    }

    /**
     * Because this method is final, subclasses can change only socket creation. For the CONNECT
     * target, address takes precedence over host; if both are null, IllegalArgumentException is
     * thrown after the method exchange.
     */
    public final FallbackBindSocket connect(String socketKey, InetAddress address, String host, int port) throws IOException {
        FallbackBindSocket socket = createConnection(socketKey, proxyAddress, host, proxyPort);
        try {

        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());

        int i = 0;
        // Greeting: version 5, the number of methods, then the method codes; method 2
        // (username/password) is listed only when both credentials are set.
        out.writeByte(5);
        if (username != null && password != null) {
            out.writeByte(2); // 2 methods
            out.writeByte(0); // no password
            out.writeByte(2);
        } else {
            out.writeByte(1); // 1 method
            out.writeByte(0); // no password
        }
        out.flush();

        if ((i = in.readUnsignedByte()) != 5)
            throw new IOException("External SOCKS proxy version is incompatible: " + i);

        // The proxy answers with its version and the method it chose; any choice other than 0 or 2
        // aborts the handshake.
        if ((i = in.readUnsignedByte()) != 0 && i != 2)
            throw new IOException("Authentication required for external SOCKS proxy: " + i);

        if (i == 2) {
            //SOCKS authentication
            out.writeByte(1); //username/password version
            // Each field is prefixed by one length byte. In the answer, the first byte is the
            // subnegotiation version and is skipped; only the status byte is checked, and it must
            // be 0.
            out.writeByte(username.length());
            out.writeBytes(username);
            out.writeByte(password.length());
            out.writeBytes(password);
            out.flush();
            in.readUnsignedByte();
            if ((in.readUnsignedByte()) != 0) {
                throw new IOException("Authentication failed for external SOCKS proxy");
            }
        }

        int reply;
        out.writeByte(5);
        out.writeByte(1); //cmd=CONNECT
        out.writeByte(0); //reserved for future use - must be zero

        // The remote host is sent either as an IPv4/IPv6 address or as a host name for the proxy to resolve
        if (address != null) {
            if (address instanceof Inet4Address) {
                out.writeByte(0x01);
                out.write(address.getAddress());
            } else if (address instanceof Inet6Address) {
                out.writeByte(0x04);
                out.write(address.getAddress());
            } else {
                throw new IllegalArgumentException("Invalid host address class provided to SOCKSProxyClient: " +
                        address.getClass().getName());
            }
        } else if (host != null) {
            // A name is sent as its length followed by its bytes, so an 11-character name becomes
            // 0x03, 11, then those 11 bytes.
            out.writeByte(0x03);
            out.writeByte(host.length());
            out.writeBytes(host);
        } else {
            throw new IllegalArgumentException("Neither host address or name were provided to SOCKSProxyClient");
        }

        // The port goes out as two big-endian bytes, so 443 is written as 0x01 0xBB.
        out.writeShort(port);
        out.flush();

        //parse reply
        in.readUnsignedByte();   // reply version, should be 5 but unused
        // Any nonzero status ends the handshake; codes 1 to 9 get a readable message, and other
        // codes get a generic message carrying the raw value.
        if ((reply = in.readUnsignedByte()) != 0) {
            String message;
            switch (reply) {
                case 1:
                    message = "general SOCKS server failure";
                    break;
                case 2:
                    message = "connection not allowed by ruleset";
                    break;
                case 3:
                    message = "Network unreachable";
                    break;
                case 4:
                    message = "Host unreachable";
                    break;
                case 5:
                    message = "Connection refused";
                    break;
                case 6:
                    message = "TTL expired";
                    break;
                case 7:
                    message = "Command not supported";
                    break;
                case 8:
                    message = "Address type not supported";
                    break;
                case 9:
                    message = "unknown error: " + reply;
                    break;
                default:
                    throw new IOException("External SOCKS proxy rejected connection with status: " + reply);
            }

            throw new IOException("External SOCKS proxy reports: " + message);
        }

        in.readUnsignedByte(); //reserved for future use
        // the bound address is read and discarded
        int addressType = in.readUnsignedByte();
        // The bound address must be consumed so the stream sits at the first tunneled byte: 4
        // bytes for IPv4, a length-prefixed name, or 16 bytes for IPv6.
        switch (addressType) {
            case 0x01:
                in.readUnsignedByte();
                in.readUnsignedByte();
                in.readUnsignedByte();
                in.readUnsignedByte();
                break;

            case 0x03:
                int byteCount = in.readUnsignedByte();
                for (int j = 0; j < byteCount; j++) {
                    in.readUnsignedByte();
                }
                break;

            case 0x04:
                for (int j = 0; j < 16; j++) {
                    in.readUnsignedByte();
                }
                break;

            default:
                throw new IOException("Unsupported address type in connect reply: " + addressType);

        }
        in.readUnsignedShort(); //remotePort
        return socket;
        } catch (IOException | RuntimeException e) {
            // The socket is closed before rethrowing; a failure while closing is attached as
            // suppressed, so the original cause stays primary.
            try {
                socket.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }//connect

}
