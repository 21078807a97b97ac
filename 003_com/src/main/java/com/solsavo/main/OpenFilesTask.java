/*
 * Event-thread task that passes the startup arguments to the base handleStartupArgs through
 * superHandleStartupArgs. Calling Main's override instead would only queue another task.
 */
package com.solsavo.main;

import com.solsavo.CharlesContext;

import java.util.List;
import java.util.Objects;

final class OpenFilesTask implements Runnable {
    OpenFilesTask(final Main main, final CharlesContext context, final List startupArgs) {
        this.context = context;
        this.startupArgs = startupArgs;
        Objects.requireNonNull(main);
        this.main = main;
    }

    @Override
    public final void run() {
        this.main.superHandleStartupArgs(this.context, this.startupArgs);
    }

    private List startupArgs;
    private CharlesContext context;
    private Main main;
}
