package com.xk72.proxy.server;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;

/**
 * Creates one unstarted thread per connection: a virtual one, or a platform one when the
 * background executor is set to platform threads. The server argument is only null-checked.
 */
final class VirtualThreadFactory implements ThreadFactory {
    private final boolean virtual;

    VirtualThreadFactory(SocketProxyServer server, boolean virtual) {
        Objects.requireNonNull(server);
        this.virtual = virtual;
    }

    @Override
    public final Thread newThread(final Runnable r) {
        final Thread t = virtual ? Thread.ofVirtual().name("SocketHandler").unstarted(r) : Thread.ofPlatform().name("SocketHandler").unstarted(r);
        // Virtual threads always run as daemons at normal priority, so these settings change
        // nothing.
        t.setPriority(Thread.NORM_PRIORITY);
        t.setDaemon(true);
        return t;
    }

}
