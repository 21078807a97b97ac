package com.xk72.proxy.server;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;

/**
 * Creates one unstarted virtual thread per connection. The server argument is only null-checked.
 */
final class VirtualThreadFactory implements ThreadFactory {
    VirtualThreadFactory(SocketProxyServer server) {
        Objects.requireNonNull(server);
    }

    @Override
    public final Thread newThread(final Runnable r) {
        final Thread t = Thread.ofVirtual().name("SocketHandler").unstarted(r);
        // Virtual threads always run as daemons at normal priority, so these settings change
        // nothing.
        t.setPriority(Thread.NORM_PRIORITY);
        t.setDaemon(true);
        return t;
    }

}
