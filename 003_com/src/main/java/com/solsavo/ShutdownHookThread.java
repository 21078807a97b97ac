/*
 * Shutdown-hook thread that clears the system proxy settings through the given context when the
 * JVM terminates; the context must be non-null.
 */
package com.solsavo;

import java.util.Objects;

final class ShutdownHookThread extends Thread {

    private CharlesContext context;


    ShutdownHookThread(final CharlesContext context, final String threadName) {
        super(threadName);
        this.context = Objects.requireNonNull(context);
    }


    @Override
    public final void run() {
        ProxySettings.clearSystemProxies(context);
    }
}
