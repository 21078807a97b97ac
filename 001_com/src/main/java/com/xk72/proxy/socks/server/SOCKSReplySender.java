/*
 * Implements ConnectCallback to report the outcome of the outbound connect back to the SOCKS
 * client, in the wire format of the version that client used. On success it uses the outbound
 * socket's local address and port in SOCKSConnectionHandler.writeReply. On refusal it writes a
 * fixed reply with a zero address and port.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.http.ConnectCallback;

import java.io.DataOutputStream;
import java.net.Socket;

import lombok.SneakyThrows;

final class SOCKSReplySender implements ConnectCallback {

    private SOCKSConnectionHandler handler;
    private DataOutputStream stream;
    private int version;
    
    SOCKSReplySender(SOCKSConnectionHandler handler, DataOutputStream stream, int version) {
        this.handler = handler;
        this.stream = stream;
        this.version = version;
    }
    
    @Override
    @SneakyThrows
    public final void sendRefusal() {
        // Version 5 gets status 5, connection refused, with a zero IPv4 address. Version 4 gets
        // status 91, rejected, with the port written before the address.
        if (version == 5) {
            stream.writeByte(5); // VERSION
            stream.writeByte(5); // Connection refused
            stream.writeByte(0); // RESERVED
            stream.writeByte(1); // Address type 1 = IPv4 address
            stream.writeInt(0); // IPV4 ADDRESS
            stream.writeShort(0); // PORT
        } else {
            stream.writeByte(0);
            stream.writeByte(91); // Request rejected
            stream.writeShort(0); // PORT
            stream.writeInt(0); // IPV4 ADDRESS
        }
        stream.flush();
    }

    @Override
    public final void sendSuccess(Socket remoteSocket) {
        // writeReply is static, so the handler reference only qualifies the call. The outbound
        // socket's local endpoint is reported as the bound address.
        handler.writeReply(stream, remoteSocket.getLocalAddress(), remoteSocket.getLocalPort(), version);
    }
}
