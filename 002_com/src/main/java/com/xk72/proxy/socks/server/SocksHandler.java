/*
 * Serves the SOCKS side of the proxy: reads a SOCKS4 or SOCKS5 CONNECT request from a client
 * session and hands the connection to a tunnel handler. For SOCKS5, handle first negotiates the
 * no-auth method, then parses the request. dispatch then picks a path by destination port. One
 * path writes a success reply at once and passes the session to a FixedTargetHandler on the
 * SOCKS_HTTP route. The other passes a SocksReplier to a TunnelHandler on the SOCKS route, which
 * defers the reply. The port rules come from SOCKSProxyServer fields read on each request.
 */
package com.xk72.proxy.socks.server;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.proxy.ClientSession;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ProtocolHandler;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.tunnel.FixedTargetHandler;
import com.xk72.proxy.tunnel.TunnelHandler;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Objects;

public final class SocksHandler extends ProtocolHandler {

    /**
     * Its relay settings are read on every dispatch, so a change applies to later requests.
     */
    private SOCKSProxyServer server;

    public SocksHandler(SOCKSProxyServer server, ProxyContext context) {
        super(context);
        this.server = Objects.requireNonNull(server);
    }

    @Override
    public final void handle(ClientSession clientConnection) throws ProxyException, IOException {

        DataInputStream inputStream;
        // Output is buffered, so every reply must be flushed before the client sees it; the same
        // stream goes on to the reply writers.
        DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(clientConnection.getOutput()));
        int socksVersion = (inputStream = new DataInputStream(clientConnection.getInput())).readUnsignedByte();

        if (socksVersion == 5) {

            /*
              +----+----------+----------+
            |VER | NMETHODS | METHODS  |
            +----+----------+----------+
            | 1  |    1     | 1 to 255 |
            +----+----------+----------+
            */

            int i, methodCount = inputStream.readUnsignedByte();
            boolean authNoneAvailable = false;
            // All offered methods are consumed even after no-auth (0) is found, so the next read
            // starts at the request.
            for (i = 0; i < methodCount; i++) if (inputStream.readUnsignedByte() == 0) authNoneAvailable = true;

            /*
            +----+--------+
            |VER | METHOD |
            +----+--------+
            | 1  |   1    |
            +----+--------+
            */

            outputStream.writeByte(5);
            // Only no-auth is accepted; 255 tells the client that none of its methods is usable,
            // and the exception then ends the session.
            if (authNoneAvailable) {
                outputStream.writeByte(0);
                outputStream.flush();
            } else {
                // server refuses all other methods...
                outputStream.writeByte(255);
                outputStream.flush();
                throw new ProxyException("SOCKS5 client did not offer the 'no authentication required' method");
            }

            /*
              +----+-----+-------+------+----------+----------+
            | VER | CMD |  RSV  | ATYP | DST.ADDR | DST.PORT |
            +----+-----+-------+------+----------+----------+
            | 1  |  1  | X'00' |  1   | Variable |    2     |
            +----+-----+-------+------+----------+----------+
            */

            // ignore the version
            inputStream.readUnsignedByte();

            InetAddress address = null;
            String hostname = null;

            // only the "CONNECT" command is supported
            int requestType = inputStream.readUnsignedByte();
            // Any command other than 1 (CONNECT) is refused without a reply.
            if (requestType != 1) throw new ProxyException("SOCKS implementation only supports CONNECT command");

            inputStream.readUnsignedByte(); // ignore
            int addressType;
            // Exactly one of address and hostname is set: types 1 and 4 give an address from 4 or
            // 16 raw bytes, and type 3 gives a name of up to 255 characters that is passed on
            // unresolved.
            switch (addressType = inputStream.readUnsignedByte()) {
                // look at address type
                case 1:
                    // an IPv4 host address
                    byte[] a = new byte[4];
                    for (i = 0; i < a.length; i++) a[i] = inputStream.readByte();
                    address = AddressUtils.fromBytes(a);
                    break;
                case 3:
                    // a host name
                    int hostLen = inputStream.readUnsignedByte();
                    StringBuilder hostnameSB = new StringBuilder();
                    // Each byte becomes one char, so the name is read as Latin-1, not decoded as
                    // UTF-8.
                    for (i = 0; i < hostLen; i++) hostnameSB.append((char) inputStream.readUnsignedByte());
                    hostname = hostnameSB.toString();
                    break;
                case 4:
                    byte[] b = new byte[16];
                    for (i = 0; i < b.length; i++) b[i] = inputStream.readByte();
                    address = AddressUtils.fromBytes(b);
                    break;
                default:
                    throw new ProxyException("SOCKS proxy; unsupported address type: " + addressType);
            }

            // The port is two bytes, big-endian, from 0 to 65535; e.g. 01 BB gives 443.
            int port = inputStream.readUnsignedShort();


            /*
              The server evaluates the request, and returns a reply formed as follows:

                 +----+-----+-------+------+----------+----------+
               |VER | REP |  RSV  | ATYP | BND.ADDR | BND.PORT |
               +----+-----+-------+------+----------+----------+
               | 1  |  1  | X'00' |  1   | Variable |    2     |
               +----+-----+-------+------+----------+----------+
  */
            dispatch(clientConnection, outputStream, hostname, address, port, socksVersion);

        } else if (socksVersion == 4) {

            InetAddress address = null;
            String hostname = null;

            // After the version byte, a SOCKS4 request holds the command, the port, four address
            // bytes and a zero-terminated user id, which is skipped.
            int requestType = inputStream.readUnsignedByte();
            if (requestType != 1) throw new ProxyException("SOCKS implementation only supports CONNECT command");
            int port = inputStream.readUnsignedShort();

            byte[] a = new byte[4];
            for (int i = 0; i < a.length; i++) a[i] = inputStream.readByte();

            // read through to end of userid...
            while (inputStream.readUnsignedByte() != 0) { }

            if (a[0] == 0 && a[1] == 0 && a[2] == 0 && a[3] != 0) {
                // if the first three bytes IP are 0 and the last is not,
                // then a FQDN (hostname) follows...
                int b;
                StringBuilder hostnameSB = new StringBuilder();
                while ((b = inputStream.readUnsignedByte()) != 0) {
                    // same maximum as the one-byte length field of a SOCKS5 host name
                    if (hostnameSB.length() >= 255) throw new ProxyException("SOCKS4 host name exceeds 255 characters");
                    hostnameSB.append((char) b);
                }
                hostname = hostnameSB.toString();
            } else {
                // otherwise the first four bytes are the IP address
                address = AddressUtils.fromBytes(a);
            }

            dispatch(clientConnection, outputStream, hostname, address, port, socksVersion);

        } else {
            throw new ProxyException("Unsupported SOCKS client version: " + socksVersion);
        }

    }

    /**
     * Without relayHttpPorts, every request takes the SOCKS tunnel, whatever its port.
     */
    private void dispatch(final ClientSession clientConnection, final DataOutputStream outputStream, final String hostname, final InetAddress address, final int port, final int socksVersion) {
        if (server.relayHttpPorts && isHttpRelayPort(port)) {
            // forward to tunnel handler that will handle the request as a CONNECT event
            relayOverHttp(clientConnection, outputStream, hostname, address, port, socksVersion);
        } else {
            // send listener to relay tunnel, that will use reply + track state
            relayViaSocks(clientConnection, outputStream, hostname, address, port, socksVersion);
        }
    }

    /**
     * A port matches if any of three sources allows it; e.g. with portRanges {8000, 8100, 9000,
     * 9000}, 8050 matches the first pair, 9000 matches the second, and 8500 matches neither.
     */
    private boolean isHttpRelayPort(int port) {
        if (server.allowStandardPorts) {
            if (port == 80 || port == 8080 || port == 443 || port == 8443) return true;
        }

        if (server.extraPorts != null) {
            for (int listenedForPort: server.extraPorts) {
                if (listenedForPort == port) return true;
            }
        }

        if (server.portRanges != null) {
            // iterate by 2s... because all ranges are defined as start-end
            for (int i = 1; i < server.portRanges.length; i+= 2) {
                if (server.portRanges[i-1] <= port && server.portRanges[i] >= port) return true;
            }
        }

        // port not matched by allowable ranges...
        return false;
    }

    /**
     * The success reply is written before any outbound connection is made here, with the client
     * session's remote address and port as the bound address.
     */
    private void relayOverHttp(ClientSession clientSession, DataOutputStream outputStream, String hostname, InetAddress address, int port, int socksVersion) {
        // acknowledge the SOCKS request, then hand the connection over to the HTTP handler
        writeSocksReply(outputStream, clientSession.getRemoteAddress(), clientSession.getRemotePort(), socksVersion);

        FixedTargetHandler tunnelHandler = new FixedTargetHandler(context, Connection.Route.SOCKS_HTTP, address, hostname, port);
        tunnelHandler.handleConnection(clientSession);
    }

    /**
     * The SocksReplier goes to the TunnelHandler as its ConnectCallback, which writes either a
     * success reply with the outbound socket's local address or a failure reply.
     */
    private void relayViaSocks(final ClientSession clientConnection, DataOutputStream outputStream, final String hostname, final InetAddress address, final int port, final int socksVersion) {
        // delegate to custom tunnel handler
        TunnelHandler tunnelHandler = new TunnelHandler(context, Connection.Route.SOCKS, new SocksReplier(this, outputStream, socksVersion), address, hostname, port);
        tunnelHandler.handleConnection(clientConnection);
    }

    static void writeSocksReply(DataOutputStream outputStream, InetAddress localAddress, int localPort, int socksVersion) {
        try {

            // SOCKS5
            if (socksVersion == 5) {
                /*
                  +----+-----+-------+------+----------+----------+
                |VER | REP |  RSV  | ATYP | BND.ADDR | BND.PORT |
                +----+-----+-------+------+----------+----------+
                | 1  |  1  | X'00' |  1   | Variable |    2     |
                +----+-----+-------+------+----------+----------+
                */

                outputStream.writeByte(5);
                outputStream.writeByte(0); // success
                outputStream.writeByte(0); // reserved-field
                byte[] addressBytes = localAddress.getAddress();
                if (addressBytes.length == 4) {
                    outputStream.writeByte(1); // ipv4
                } else if (addressBytes.length == 16) {
                    outputStream.writeByte(4); // ipv6
                } else {
                    throw new IOException("Unsupported localAddress byte length: " + addressBytes.length);
                }
                outputStream.write(addressBytes);
                outputStream.writeShort(localPort);


            } else {
                // SOCKS4

                /*
                +----+----+----+----+----+----+----+----+
                | VN | CD | DSTPORT |      DSTIP        |
                +----+----+----+----+----+----+----+----+
                   1    1      2              4
                 */

                outputStream.writeByte(0); // version
                outputStream.writeByte(90); // success
                outputStream.writeShort(localPort);
                outputStream.write(localAddress.getAddress(), 0, 4);
            }

            outputStream.flush();
        } catch (Throwable t) {
            // Write errors are rethrown unchecked, so callers such as SocksReplier need no throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the checked exception is thrown unchanged; the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

}
