/*
 * Pairs one client address with its own channel to the target. Datagrams from the client leave
 * through that channel, and replies arriving on it go back to the client through the server's
 * listening channel. Each forwarded datagram updates `lastActivity`, which the server's sweep uses
 * to close idle sessions.
 */
package com.xk72.proxy.forwarding;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Objects;

import lombok.Getter;

public final class DatagramSession {

	@Getter
	private final SocketAddress clientAddress;
	private final SocketAddress targetAddress;
	@Getter
	private long lastActivity;
	
	private final DatagramChannel channel;
	private DatagramForwardingProxyServer server;

	public DatagramSession(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress clientAddress, SocketAddress targetAddress) {
		this.server = Objects.requireNonNull(server);
		this.channel = channel;
		this.clientAddress = clientAddress;
		this.targetAddress = targetAddress;
	}
	
	public final void receiveAndForward(ByteBuffer buffer) throws IOException {
		buffer.clear();
		// Null means nothing was waiting on the non-blocking channel, and `lastActivity` is left
		// unchanged.
		if (channel.receive(buffer) == null) {
			return;
		}
		
		buffer.flip();
		if (server.throttled) {
			server.submit(new DatagramSendTask(server, server.channel, clientAddress, buffer, false));
		} else {
			// Sent from the listening channel, so the client sees the reply come from the port it
			// first sent to.
			server.channel.send(buffer, clientAddress);
		}
		lastActivity = System.currentTimeMillis();
	}

	public final void sendToTarget(ByteBuffer buffer) throws IOException {
		// Expects the buffer just filled by the server's receive; flipping turns its end position
		// into the limit.
		buffer.flip();
		if (server.throttled) {
			server.submit(new DatagramSendTask(server, channel, targetAddress, buffer, true));
		} else {
			channel.send(buffer, targetAddress);
		}
		lastActivity = System.currentTimeMillis();
	}

	public final void close() throws IOException {
		channel.close();
	}

}
