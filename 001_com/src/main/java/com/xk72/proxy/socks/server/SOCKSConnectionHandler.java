/*
 * Serves the client side of a SOCKS conversation on one accepted connection, accepting versions 4,
 * 4a and 5 with the CONNECT command only. handleConnection reads the request from the context, and
 * each path sets exactly one of a host name or an InetAddress plus a port. dispatchConnect then
 * checks the server's tunnel settings and sends the target either to FixedTargetProxyHandler over
 * the SOCKS_HTTP route or to ForwardingProxyHandler over the SOCKS route. On the HTTP route the
 * success reply is written at once. On the direct route the reply is left to a SOCKSReplySender
 * callback, which shares the same buffered output stream.
 */
package com.xk72.proxy.socks.server;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ConnectionContext;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.tunnel.FixedTargetProxyHandler;
import com.xk72.proxy.tunnel.ForwardingProxyHandler;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.server.ConnectionHandler;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import lombok.SneakyThrows;

public final class SOCKSConnectionHandler extends ConnectionHandler {

    /**
     * This holds the routing settings that dispatchConnect and isTunnelPort read on every
     * connection.
     */
    private SOCKSProxyServer server;
    
    public SOCKSConnectionHandler(SOCKSProxyServer server, SocketProxyServer proxy) {
        super(proxy);
        this.server = server;
    }
    
    @Override
    public final void handleConnection(ConnectionContext context) throws ProxyException, IOException {
        // The output is buffered so that each multi-byte reply is sent in one piece, and every
        // reply path ends with a flush.
        DataOutputStream output = new DataOutputStream(new BufferedOutputStream(context.getOutput()));
        DataInputStream dataInput;
        
        int version;
        // A version byte of 5 takes the SOCKS 5 path.
        if ((version = (dataInput = new DataInputStream(context.getInput())).readUnsignedByte()) == 5) {
            InetAddress remoteAddress = null;
            String host = null;
            int val, endAddrVal;

            // The client's list of methods is read and ignored; the server always answers with
            // method 0, no authentication.
            endAddrVal = dataInput.readUnsignedByte();
            
            for (int i = 0; i < endAddrVal; i++) {
                dataInput.readUnsignedByte(); // Auth methods
            }

            // Send no authentication

            output.writeByte(5);
            output.writeByte(0);
            output.flush();

            // In the request header the version byte is skipped, and the command must be 1.
            dataInput.readUnsignedByte(); // Version
            
            if (dataInput.readUnsignedByte() != 1) {
                throw new ProxyException("SOCKS implementation only supports CONNECT command");
            }

            dataInput.readUnsignedByte(); // Reserved zero byte
            // Type 1 is read as 4 address bytes, type 4 as 16 bytes, and type 3 as a length byte
            // followed by a host name; exactly one of remoteAddress and host ends up non-null.
            switch (val = dataInput.readUnsignedByte()) {
                case 1:
                    byte[] addrBytes = new byte[4];
                    for (int i = 0; i < addrBytes.length; i++) {
                        addrBytes[i] = dataInput.readByte();
                    }
                    remoteAddress = AddressUtils.fromBytes(addrBytes);
                    break;
                case 4:
                    addrBytes = new byte[16];
                    for (int i = 0; i < addrBytes.length; i++) {
                        addrBytes[i] = dataInput.readByte();
                    }
                    remoteAddress = AddressUtils.fromBytes(addrBytes);
                    break;
                case 3:
                    int length = dataInput.readUnsignedByte();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < length; i++) {
                        // Each byte is widened directly to a char, so byte values 0 to 255 map to
                        // the same code points.
                        buffer.append((char) dataInput.readUnsignedByte());
                    }
                    host = buffer.toString();
                    break;
                default:
                    throw new ProxyException("SOCKS proxy; unsupported address type: " + val);
            }
            
            // The port is the last field of the request and is read as two big-endian bytes.
            dispatchConnect(context, output, host, remoteAddress, dataInput.readUnsignedShort(), 5);
        } else
        if (version == 4) {
            String host = null;
            InetAddress remoteAddress = null;
            // A version 4 request is read in this order: command, port, four address bytes, then a
            // user ID ending in a zero byte. Here the port comes before the address, unlike in
            // version 5.
            int command = dataInput.readUnsignedByte();
            if (command != 1) {
                throw new ProxyException("SOCKS implementation only supports CONNECT command");
            }
            int port = dataInput.readUnsignedShort();

            byte[] addrBytes = new byte[4];
            for (int i = 0; i < addrBytes.length; i++) {
                addrBytes[i] = dataInput.readByte();
            }

            // The user ID is consumed and discarded without any check.
            while (dataInput.readUnsignedByte() != 0) {
                // Skip user ID
            }
            
            // SOCKS 4a: an address of 0.0.0.x (x != 0) means a host name follows
            if (addrBytes[0] == 0 && addrBytes[1] == 0 && addrBytes[2] == 0 && addrBytes[3] != 0) {
                StringBuffer buffer = new StringBuffer();
                for (int val = dataInput.readUnsignedByte(); val != 0; val = dataInput.readUnsignedByte()) {
                    buffer.append((char) val);
                }
                host = buffer.toString();
            } else {
                remoteAddress = AddressUtils.fromBytes(addrBytes);
            }
            
            dispatchConnect(context, output, host, remoteAddress, port, 4);
        } else {
            throw new ProxyException("Unsupported SOCKS client version: " + version);
        }
    }
    
    private void dispatchConnect(ConnectionContext context, DataOutputStream stream, String host, InetAddress address, int port, int version) {
        // The HTTP tunnel is used only when it is enabled and the port matches; every other
        // request is forwarded directly.
        if (server.useHttpTunnel && isTunnelPort(port)) {
            connectViaHttp(context, stream, host, address, port, version);
        } else {
            connectDirect(context, stream, host, address, port, version);
        }
    }
    
    /**
     * There are three checks, and any one of them matching returns true. They are the fixed web
     * ports when allowWebPorts is set, the exact entries in tunnelPorts, and the inclusive ranges
     * in tunnelPortRanges.
     */
    private boolean isTunnelPort(int port) {
        if (server.allowWebPorts &&
                (port == 80 || port == 8080 || port == 443 || port == 8443)) {
            return true;
        }
        
        if (server.tunnelPorts != null) {
            for (int t : server.tunnelPorts) {
                if (t == port) {
                    return true;
                }
            }
        }
        
        if (server.tunnelPortRanges != null) {
            // tunnelPortRanges is a flat array of low and high pairs. For example, {8000, 8100}
            // matches 8050, because 8000 <= 8050 and 8100 >= 8050. A trailing odd element is never
            // read as a low bound.
            for (int i = 1; i < server.tunnelPortRanges.length; i += 2) {
                if (server.tunnelPortRanges[i - 1] <= port && server.tunnelPortRanges[i] >= port) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private void connectViaHttp(ConnectionContext context, DataOutputStream stream, String host, InetAddress address, int port, int version) {
        // Confirm the connection to the client before handing it to the HTTP handler
        writeReply(stream, context.getLocalAddress(), context.getLocalPort(), version);
        // The reply has already been flushed at this point, so the client can start sending before
        // the HTTP handler reads anything.
        new FixedTargetProxyHandler(proxyServer, Route.SOCKS_HTTP, address, host, port).handle(context);
    }

    private void connectDirect(ConnectionContext context, DataOutputStream stream, String host, InetAddress address, int port, int version) {
        // SOCKSReplySender is given the stream and the protocol version so that its
        // ConnectCallback methods can write the success or refusal reply in the client's format.
        new ForwardingProxyHandler(proxyServer, Route.SOCKS, new SOCKSReplySender(this, stream, version), address, host, port).handle(context);
    }

    /**
     * SneakyThrows lets the IOException thrown here, and those from the stream writes, propagate
     * without being declared.
     */
    @SneakyThrows
    static void writeReply(DataOutputStream output, InetAddress localAddress, int localPort, int version) {
        // The version 5 reply is: version, status 0, a reserved byte, an address type chosen from
        // the address length (1 for 4 bytes, 4 for 16), then the address and the port.
        if (version == 5) {
            output.writeByte(5);
            output.writeByte(0);
            output.writeByte(0);
            byte[] addrBytes = localAddress.getAddress();
            if (addrBytes.length == 4) {
                output.writeByte(1);
            } else
            if (addrBytes.length == 16) {
                output.writeByte(4);
            } else {
                throw new IOException("Unsupported localAddress byte length: " + addrBytes.length);
            }
            output.write(addrBytes);
            output.writeShort(localPort);
        } else {
            // The version 4 reply is: a zero byte, status 90 for granted, then the port before the
            // address, which is the reverse of version 5. Only the first four bytes of the address
            // are written.
            output.writeByte(0);
            output.writeByte(90);
            output.writeShort(localPort);
            output.write(localAddress.getAddress(), 0, 4);
        }
        output.flush();
    }
}
