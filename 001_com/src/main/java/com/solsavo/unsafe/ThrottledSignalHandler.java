/*
 * Signal handler that asks a guard on each signal whether to pass it on to the handler it
 * replaced. If the guard throws, the signal is passed on anyway.
 */
package com.solsavo.unsafe;

import sun.misc.Signal;
import sun.misc.SignalHandler;

final class ThrottledSignalHandler implements SignalHandler {

    // a negative value means no limit
    private final int maxHandled;

    private int handledCount;

    private SignalHandler previousHandler;
    private final TerminationGuard guard;



    ThrottledSignalHandler(TerminationGuard guard) {
        this.guard = guard;
        this.maxHandled = -1;
    }

    final void install(Signal signal) {
        // Signal.handle returns the handler being replaced, which is kept for forwarding, so
        // install must run before any signal reaches handle.
        previousHandler = Signal.handle(signal, this);
    }

    @Override
    public final void handle(Signal signal) {
        // The constructor sets maxHandled to -1, so this branch is skipped and every signal
        // reaches the guard.
        if (maxHandled >= 0 && handledCount >= maxHandled) {
            previousHandler.handle(signal);
            return;
        }

        handledCount++;

        try {
            // When the guard answers false, the signal is dropped and the previous handler never
            // sees it.
            if (guard.shouldForward()) {
                previousHandler.handle(signal);
            }
            return;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        
        // the guard failed, so fall back to the previous handler
        previousHandler.handle(signal);
    }
}
