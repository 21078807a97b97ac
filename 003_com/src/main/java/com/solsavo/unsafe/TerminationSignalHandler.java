/*
 * Wraps an existing OS signal handler. install swaps this handler in and keeps the one it
 * replaced; on each signal it asks the hook whether to pass the signal on.
 */
package com.solsavo.unsafe;

import sun.misc.Signal;
import sun.misc.SignalHandler;

final class TerminationSignalHandler implements SignalHandler {

    private SignalHandler previousHandler;

    private final TerminationHook terminationHook;
    private int handledCount;
    private final int maxHandled = -1;

    TerminationSignalHandler(TerminationHook terminationHook) {
        this.terminationHook = terminationHook;
    }

    final void install(Signal signal) {
        previousHandler = Signal.handle(signal, this);
    }

    // Implements the SignalHandler interface.
    @Override
    public final void handle(Signal signal) {

        // With maxHandled at -1, every signal takes this branch; if the hook throws, the trace is
        // printed and the signal falls through to the previous handler.
        if (maxHandled < 0 || handledCount < maxHandled) {
            ++handledCount;
            try {
                if (terminationHook.shouldForward()) {
                    previousHandler.handle(signal);
                }
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        previousHandler.handle(signal);
    }

}
