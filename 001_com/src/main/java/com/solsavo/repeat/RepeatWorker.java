/*
 * Runs a fixed number of iterations of the runner's request list on the calling thread. It sleeps
 * a random iteration delay between iterations and a random request delay between consecutive
 * requests within an iteration. It keeps one ProxyConnectionManager for the whole run and closes
 * it at the end, even when an unchecked exception escapes.
 */
package com.solsavo.repeat;

import com.solsavo.model.RecordedExchange;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class RepeatWorker implements Runnable {

    private int count;
    private RepeatRunner runner;

    RepeatWorker(RepeatRunner runner, int count) {
        this.runner = runner;
        this.count = count;
    }

    @Override public final void run() {
        final ProxyConnectionManager connections = new ProxyConnectionManager(false);
        try {
            // The delay generators are per worker, so concurrent workers never share a Random.
            final RandomDelay iterationDelay = new RandomDelay(runner.minIterationDelay, runner.maxIterationDelay);
            final RandomDelay requestDelay = new RandomDelay(runner.minRequestDelay, runner.maxRequestDelay);
            for (int i = 0; i < count; i++) {
                // No delay before the first iteration, and a zero delay skips the sleep.
                if (i > 0) {
                    final int delay = iterationDelay.nextDelay();
                    if (delay > 0) {
                        try {
                            // An interrupt only cuts the sleep short; throwing the exception
                            // clears the interrupt status and the loop carries on.
                            Thread.sleep(delay);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
                boolean first = true;
                for (RecordedExchange request : runner.requests) {
                    // The first request of every iteration starts without a request delay.
                    if (first) {
                        first = false;
                    } else {
                        int delay = requestDelay.nextDelay();
                        if (delay > 0) {
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }
                    try {
                        // A failing request is dropped, so the remaining requests and iterations
                        // still run.
                        runner.execute(request, connections);
                    } catch (IOException | ProxyException e) {
                    }
                }
            }
        } finally {
            connections.close();
        }
    }
}
