/*
 * Writes the SOCKS reply for a forwarded connection on behalf of SocksServerHandler. handle
 * reports success with the given socket's local address and port through writeReply, and finish
 * sends a refusal in the client's protocol version.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.http.ConnectionHandler;

import java.io.DataOutputStream;
import java.net.Socket;

import lombok.SneakyThrows;

final class SocksReplyWriter implements ConnectionHandler {
	private SocksServerHandler server;
	private DataOutputStream stream;
	private int version;
	
	SocksReplyWriter(SocksServerHandler server, DataOutputStream stream, int version) {
		this.stream = stream;
		this.version = version;
		this.server = server;
	}
	
	@Override
	@SneakyThrows
	public void finish() {
            // A SOCKS5 refusal carries status 5 with a zeroed IPv4 address and port; any other
            // version gets the 8-byte SOCKS4 layout with code 91.
            if (version == 5) {
                stream.writeByte(5);
                stream.writeByte(5); //reply
                stream.writeByte(0); //reserved
                stream.writeByte(1); //atype
                stream.writeInt(0); //address
                stream.writeShort(0); //port
            } else {
                stream.writeByte(0);
                stream.writeByte(91);  //rejected
                stream.writeShort(0); //ignored
                stream.writeInt(0); //ignored
            }
            stream.flush();
	}

	@Override
	public void handle(Socket socket) {
		SocksServerHandler.writeReply(stream, socket.getLocalAddress(), socket.getLocalPort(), version);
	}
}
