/*
 * Writes the deferred SOCKS reply for one tunnel request onto the client stream given at
 * construction, in the layout for the stored version. sendFailure and sendBoundAddress are the two
 * outcomes, and each writes a complete reply, so only one belongs in a given exchange.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.http.ConnectCallback;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Objects;

final class SocksReplier implements ConnectCallback {

    private SocksHandler session;
    private DataOutputStream stream;
    private int version;

    SocksReplier(SocksHandler socksHandler, DataOutputStream stream, int socksVersion) {
        this.stream = stream;
        this.version = socksVersion;
        this.session = Objects.requireNonNull(socksHandler);
    }

    /**
     * The SOCKS5 failure is 05 05 00 01 followed by a zero IPv4 address and a zero port, 10 bytes
     * in all, with reply code 5 (connection refused); the SOCKS4 failure is 00 5B followed by six
     * zero bytes.
     */
    @Override
    public final void sendFailure() {
        /*
          +----+-----+-------+------+----------+----------+
        |VER | REP |  RSV  | ATYP | BND.ADDR | BND.PORT |
        +----+-----+-------+------+----------+----------+
        | 1  |  1  | X'00' |  1   | Variable |    2     |
        +----+-----+-------+------+----------+----------+
        */

        try {
            SocksHandler handler = session;
            DataOutputStream dataOutputStream = stream;
            int socksVersion = version;

            if (socksVersion == 5) {
                dataOutputStream.writeByte(5);
                dataOutputStream.writeByte(5); // failure reply
                dataOutputStream.writeByte(0); // RSV

                // address
                dataOutputStream.writeByte(1);
                dataOutputStream.writeInt(0);
                dataOutputStream.writeShort(0);

            } else {
                dataOutputStream.writeByte(0); // VN
                dataOutputStream.writeByte(91); // CD
                dataOutputStream.writeShort(0); // PORT
                dataOutputStream.writeInt(0); // IP
            }
            dataOutputStream.flush();

        } catch (Throwable t) {
            // Write errors are rethrown unchecked because the callback methods declare no checked
            // exceptions.
            throw sneakyThrow(t);
        }


    }

    /**
     * The outbound socket's local address and port become the bound address in the success reply.
     */
    @Override
    public final void sendBoundAddress(Socket remoteSocket) {
        SocksHandler handler = session;
        DataOutputStream dataOutputStream = stream;
        int socksVersion = version;
        SocksHandler.writeSocksReply(dataOutputStream, remoteSocket.getLocalAddress(), remoteSocket.getLocalPort(), socksVersion);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
