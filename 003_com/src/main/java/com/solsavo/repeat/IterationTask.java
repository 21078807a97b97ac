/*
 * Worker body for RepeatRunner: it replays the whole request list iterationCount times, in order,
 * on one thread, sleeping a random delay between iterations and between consecutive requests. Each
 * task builds its own RepeatContext, so connection pools are not shared between worker threads,
 * and closes it in the finally block even if a send throws.
 */
package com.solsavo.repeat;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Objects;

/**
 * Runs a number of repeat iterations over all requests, sleeping for the
 * configured random delays between iterations and between requests.
 */
final class IterationTask implements Runnable {
    private int iterationCount;
    private RepeatRunner runner;

    IterationTask(RepeatRunner repeatRunner, int iterationCount) {
        this.iterationCount = iterationCount;
        this.runner = Objects.requireNonNull(repeatRunner);
    }

    @Override
    public final void run() {
        RepeatContext repeatContext = new RepeatContext(false);
        try {
            RandomRange iterationDelays = new RandomRange(this.runner.iterationDelayMin, this.runner.iterationDelayMax);
            RandomRange requestDelays = new RandomRange(this.runner.requestDelayMin, this.runner.requestDelayMax);
            for (int i = 0; i < this.iterationCount; ++i) {
                int iterationDelay;
                // There is no delay before the first iteration. Later ones sleep
                // iterationDelays.next() milliseconds: for example, a 100..300 range sleeps
                // between 100 and 300 ms, and a result of 0 skips the sleep.
                if (i > 0 && (iterationDelay = iterationDelays.next()) > 0) {
                    try {
                        // An interrupt only cuts the current sleep short; the loop carries on.
                        Thread.sleep(iterationDelay);
                    } catch (InterruptedException interruptedException) {
                        // empty catch block
                    }
                }
                boolean firstRequest = true;
                for (TransactionRecord recordedTransaction : this.runner.requests) {
                    // The first request of each iteration is sent without a request delay.
                    if (firstRequest) {
                        firstRequest = false;
                    } else {
                        int requestDelay;
                        if ((requestDelay = requestDelays.next()) > 0) {
                            try {
                                Thread.sleep(requestDelay);
                            } catch (InterruptedException interruptedException) {
                                // empty catch block
                            }
                        }
                    }
                    try {
                        // IOException and ProxyException are dropped so one failed request does
                        // not stop the rest of the run.
                        this.runner.sendRequest(recordedTransaction, repeatContext);
                    } catch (IOException | ProxyException exception) {
                        // empty catch block
                    }
                }
            }
        } finally {
            repeatContext.close();
        }
    }
}
