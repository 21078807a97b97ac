/*
 * Carries one datagram from the selector thread to the throttle executor. It copies the payload
 * when created, then on a pool thread applies the throttle delays if throttling is on, and sends
 * the copy to the fixed address on the given channel.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.ThrottleControl;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Objects;

public final class DatagramSendTask implements Runnable {
	
	private final byte[] data;
	private final DatagramChannel channel;
	private final SocketAddress address;
	private final boolean inbound;
	private DatagramForwardingProxyServer server;
	
	public DatagramSendTask(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress address, ByteBuffer data, boolean inbound) {
		this.server = Objects.requireNonNull(server);
		this.channel = channel;
		this.address = address;
		// Copies `limit` bytes starting at the buffer's position, which is zero after a flip; the
		// copy frees the shared buffer for reuse at once.
		this.data = new byte[data.limit()];
		data.get(this.data);
		this.inbound = inbound;
	}

	@Override
	public final void run() {
		try {
			// Throttling is checked when the task runs, so switching it off lets queued tasks go
			// out without delay.
			if (server.throttled) {
				final long start = System.currentTimeMillis();
				server.globalThrottle.getDelay();
				ThrottleControl throttle = inbound ? server.outboundThrottle : server.inboundThrottle;
				throttle.computeDelay(data.length);
				throttle.recordTransfer(data.length, start);
			}
			channel.send(ByteBuffer.wrap(data), address);
		} catch (IOException e) {
			DatagramForwardingProxyServer.log.warn(e.toString(), e);
		}
	}
	
}
