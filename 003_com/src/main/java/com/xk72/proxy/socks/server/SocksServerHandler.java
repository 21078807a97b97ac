/*
 * Serves the client side of a SOCKS4, SOCKS4A or SOCKS5 connection on an endpoint. handle parses
 * the handshake and the CONNECT request into a host name or address plus a port, then
 * dispatchConnect picks a route. Ports selected by the server's interception settings go to
 * HttpProxyHandler after an immediate success reply. Other ports go to ForwardingProxyHandler,
 * which is given a SocksReplyWriter to answer the client. Only CONNECT is accepted, and SOCKS5
 * clients are never asked to authenticate.
 */
package com.xk72.proxy.socks.server;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.tunnel.ForwardingProxyHandler;
import com.xk72.proxy.tunnel.HttpProxyHandler;
import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import lombok.SneakyThrows;

public final class SocksServerHandler extends ServerContext {
	private SOCKSProxyServer server;
	
	public SocksServerHandler(SOCKSProxyServer server, SocketProxyServer server2) {
		super(server2);
		this.server = server;
	}

	@Override
	public void handle(Endpoint endpoint) throws ProxyException, IOException {
        // Output is buffered, so every reply written here or in writeReply must be flushed before
        // the client sees it.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(endpoint.getWriter()));
        DataInputStream in = new DataInputStream(endpoint.getReader());
        String host = null;
        InetAddress address = null;
        int port, i, version = in.readUnsignedByte();

        // A version byte of 5 is treated as SOCKS5.
        if (version == 5) {
            // The offered methods are read and discarded; method 0 (no authentication) is chosen
            // whatever the client listed.
            int nmethods = in.readUnsignedByte();
            for (i = 0; i < nmethods; i++) {
                in.readUnsignedByte(); // method
            }//for
            out.writeByte(5);
            out.writeByte(0); //no password for now
            out.flush();

            //get real command
            version = in.readUnsignedByte();
            int command = in.readUnsignedByte();
            if (command != 1)
                throw new ProxyException("SOCKS implementation only supports CONNECT command");

            in.readUnsignedByte(); // reserved
            int atype = in.readUnsignedByte();

            switch (atype) {
                case 0x01:
                    byte bIP[] = new byte[4];
                    for (i = 0; i < bIP.length; i++)
                        bIP[i] = in.readByte();
                    address = AddressUtils.fromBytes(bIP);
                    break;
                case 0x03:
                    // Domain names are length-prefixed, and each byte is mapped directly to a
                    // char.
                    int byteCount = in.readUnsignedByte();
                    StringBuilder sb = new StringBuilder();
                    for (i = 0; i < byteCount; i++)
                        sb.append((char)(in.readUnsignedByte()));
                    host = sb.toString();
                    break;

                case 0x04:
                    byte bIP6[] = new byte[16];
                    for (i = 0; i < bIP6.length; i++)
                        bIP6[i] = in.readByte();

                    address = AddressUtils.fromBytes(bIP6);
                    break;
                default:
                    throw new ProxyException("SOCKS proxy; unsupported address type: " + atype);
            }//switch

            // The port is two big-endian bytes, so 0x01 0xBB gives 443.
            port = in.readUnsignedShort();
            dispatchConnect(endpoint, out, host, address, port, 5);
        } else if (version == 4) {
            // A SOCKS4 request after the version byte is: command, two-byte port, four IPv4 bytes,
            // then a NUL-terminated user ID that is read and ignored.
            int command = in.readUnsignedByte();
            if (command != 1)
                throw new ProxyException("SOCKS implementation only supports CONNECT command");

            //extract fields
            port = in.readUnsignedShort();
            byte bIP[] = new byte[4];
            for (i = 0; i < bIP.length; i++)
                bIP[i] = in.readByte();

            //read username (why bother?!)
            for (i = in.readUnsignedByte(); i != 0; i = in.readUnsignedByte()) ;

            address = null;
            if (bIP[0] == 0 && bIP[1] == 0 && bIP[2] == 0 && bIP[3] != 0) {
                //this is invalid IP address - it is in SOCKS4A format and so we
                //we now have to get the domain name
                StringBuilder sb = new StringBuilder();
                for (i = in.readUnsignedByte(); i != 0; i = in.readUnsignedByte()) {
                    sb.append((char) i);
                }
                host = sb.toString();
            } else {
                address = AddressUtils.fromBytes(bIP);
            }

            dispatchConnect(endpoint, out, host, address, port, 4);
        } else {
            throw new ProxyException("Unsupported SOCKS client version: " + version);
        }
	}

    private void dispatchConnect(Endpoint endpoint, DataOutputStream out, String host, InetAddress address, int port, int version) throws ProxyException {
        // Interception needs both the global switch and a matching port; otherwise the connection
        // is forwarded as a plain tunnel.
        if (server.interceptEnabled && shouldIntercept(port))
            relayHttp(endpoint, out, host, address, port, version);
        else
            relaySocks(endpoint, out, host, address, port, version);
    }

    /**
     * A port matches if it is one of 80, 8080, 443 or 8443 when default ports are enabled, if it
     * is listed, or if it falls in an inclusive low/high pair of interceptPortRanges. For example,
     * {8000, 8100, 9000, 9000} matches 8050 and 9000, and an odd trailing element is ignored.
     */
    private boolean shouldIntercept(int port) {
        if (server.interceptDefaultPorts && (port == 80 || port == 8080 || port == 443 || port == 8443))
            return true;
        if (server.interceptPorts != null) {
            for (int i : server.interceptPorts) {
                if (i == port)
                    return true;
            }
        }
        if (server.interceptPortRanges != null) {
            for (int i = 1; i < server.interceptPortRanges.length; i += 2) {
                if (server.interceptPortRanges[i - 1] <= port && server.interceptPortRanges[i] >= port)
                    return true;
            }
        }
        return false;
    }

    private void relayHttp(Endpoint endpoint, DataOutputStream out, String host, InetAddress address, int port, int version) throws ProxyException {
        // The client is told the connection succeeded before HttpProxyHandler runs, and the
        // endpoint's local address and port serve as the bound address.
        writeReply(out, endpoint.getLocalAddress(), endpoint.getLocalPort(), version);
        new HttpProxyHandler(server, Connection.Route.SOCKS_HTTP, address, host, port).handle(endpoint);
    }

    private void relaySocks(Endpoint endpoint, DataOutputStream out, String host, InetAddress address, int port, int version) {
        // Here the reply is left to SocksReplyWriter, which ForwardingProxyHandler can use to
        // report success with its own socket or to send a refusal.
        new ForwardingProxyHandler(server, Connection.Route.SOCKS, new SocksReplyWriter(this, out, version), address, host, port).handle(endpoint);
    }

	@SneakyThrows
	static void writeReply(DataOutputStream stream, InetAddress localAddress, int localPort, int version) {
			if (version == 5) {
				stream.writeByte(5);
				stream.writeByte(0); //reply
				stream.writeByte(0); //reserved
				byte[] b = localAddress.getAddress();
				if (b.length == 4)
					stream.writeByte(1);
				else if (b.length == 16)
					stream.writeByte(4);
				else
					throw new IOException("Unsupported localAddress byte length: " + b.length);
				stream.write(b);
				stream.writeShort(localPort); //remote port
			} else {
				stream.writeByte(0);
				stream.writeByte(90);  //accepted
				stream.writeShort(localPort); //ignored
				stream.write(localAddress.getAddress(), 0, 4); //ignored <-- unfortunately this only works for IPv4
			}
			stream.flush();
	}
}
