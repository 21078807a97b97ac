/*
 * Makes threads for search work and marks them daemon, so running searches do not keep the JVM
 * from exiting.
 */
package com.solsavo.gui.find;

import java.util.concurrent.ThreadFactory;

final class FindSearchThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable, "Find Search Thread");
        thread.setDaemon(true);
        return thread;
    }
}
