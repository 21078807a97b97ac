/*
 * Carries one datagram to be sent later on the executor thread. The constructor copies the bytes
 * out of the shared buffer, and run then waits on the server's throttle, charges the length to the
 * limiter for its direction, and sends. IO failures are logged and not rethrown.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.ThrottleLimiter;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public final class DatagramRelayTask implements Runnable
{
    private final DatagramChannel channel;

    private final SocketAddress destination;

    private final byte[] payload;

    private final boolean outbound;
    private DatagramForwardingProxyServer server;
    
    public DatagramRelayTask (final DatagramForwardingProxyServer server, final DatagramChannel channel, final SocketAddress destination, final ByteBuffer buffer, final boolean outbound)
    {
        this.server         =    server;
        this.channel        =    channel;
        this.destination    =    destination;
        // copy the payload so the shared read buffer can be reused
        this.payload    =    new byte[buffer.limit ()];
        buffer.get (this.payload);
        this.outbound    =    outbound;
    }

    @Override
    public final void run ()
    {
        try
        {
            // Checked again at run time, so a task queued before throttling was turned off is sent
            // without delay.
            if (this.server.throttled)
            {
                this.server.throttle.await ();

                // outbound true means client to target, as set in DatagramSession.relayToTarget.
                ThrottleLimiter    stats    =    (this.outbound) ? this.server.outboundStats : this.server.inboundStats;
                stats.reserve (this.payload.length);
                
                final long    now    =    System.currentTimeMillis ();
                stats.delay (this.payload.length, now);
            }
            this.channel.send (
                ByteBuffer.wrap (this.payload),
                this.destination);
        }
        catch (final IOException ex)    
        {
            DatagramForwardingProxyServer.log.warn (ex.toString (), ex);
        }
    }
}
