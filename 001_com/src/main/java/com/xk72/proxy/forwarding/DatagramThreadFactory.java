/*
 * Creates the executor's worker threads for throttled sends, each named for that role and marked
 * daemon so it never keeps the JVM running on its own.
 */
package com.xk72.proxy.forwarding;

import java.util.concurrent.ThreadFactory;

final class DatagramThreadFactory implements ThreadFactory
{
    private DatagramForwardingProxyServer server;
    
    DatagramThreadFactory (final DatagramForwardingProxyServer server)
        {this.server    =   server;}

    @Override
    public final Thread newThread (final Runnable r)
    {
        final Thread t  =    new Thread (r, "Datagram forwarder - throttled");
        t.setDaemon (true);
        return t;
    }
}
