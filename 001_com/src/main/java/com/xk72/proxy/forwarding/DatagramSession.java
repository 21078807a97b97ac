/*
 * Pairs one client address with a dedicated channel to the target. relayToClient reads a reply
 * from that channel and sends it out through the server's listening channel, so the client sees
 * replies from the port it sent to. relayToTarget forwards a client datagram already received into
 * the shared buffer. Both stamp lastActivity, which the server's idle cleanup compares against its
 * cutoff.
 */
package com.xk72.proxy.forwarding;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import lombok.Getter;

public final class DatagramSession
{
    private final DatagramChannel       channel;
    @Getter
    private final SocketAddress clientAddress;
    private final SocketAddress targetAddress;

    @Getter
    private long lastActivity;

    private DatagramForwardingProxyServer server;
    
    public DatagramSession(final DatagramForwardingProxyServer server, final DatagramChannel channel, final SocketAddress clientAddress, final SocketAddress targetAddress)
    {
        this.server    =    server;
        this.channel       =    channel;
        this.clientAddress =    clientAddress;
        this.targetAddress =    targetAddress;
    }

    public final void relayToClient (final ByteBuffer buffer) throws IOException
    {
        // Unlike relayToTarget, this method does its own read, so it clears the buffer first.
        buffer.clear();
        this.channel.receive (buffer);
        buffer.flip ();
        // Throttled sends copy the bytes into a queued task; direct sends use the shared buffer at
        // once.
        if (this.server.throttled)
            this.server.isLoopbackProxy (
                new DatagramRelayTask (
                    this.server, this.server.channel, 
                    this.clientAddress, buffer, false));
        else
            this.server.channel.send (buffer, this.clientAddress);
        // Stamped whether the send went out directly or was only queued.
        this.lastActivity    =    System.currentTimeMillis();
    }

    public final void relayToTarget(final ByteBuffer buffer) throws IOException
    {
        buffer.flip();

        if (this.server.throttled)
            this.server.isLoopbackProxy (
                new DatagramRelayTask (
                    this.server, this.channel, 
                    this.targetAddress, buffer, true));
        else
            this.channel.send(buffer, this.targetAddress);
        this.lastActivity    =    System.currentTimeMillis();
    }

    public final void close () throws IOException
    {
        this.channel.close();
    }
}
