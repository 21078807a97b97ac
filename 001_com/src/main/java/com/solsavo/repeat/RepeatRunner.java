/*
 * Replays the batch's requests for a set number of iterations, spread over a fixed pool of worker
 * threads. Each RepeatWorker runs whole iterations with the configured delays. run returns once
 * the work is submitted and does not wait for the workers. When a recording listener is set, every
 * replayed event carries it as an attribute.
 */
package com.solsavo.repeat;

import com.solsavo.model.BodyContent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.proxy.ProxyEngine;
import com.xk72.proxy.ProxyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Setter;

/**
 * Repeats one or more recorded exchanges.
 */
@Setter public class RepeatRunner extends RequestBatch {

    private int iterations = 1;
    private int concurrency = 1;
    /**
     * The delay fields are package-private so RepeatWorker can read them; each min/max pair feeds
     * one RandomDelay.
     */
    int minRequestDelay = 0; // ms
    int maxRequestDelay = 0; // ms
    int minIterationDelay = 0; // ms
    int maxIterationDelay = 0; // ms
    private Session2 recordingListener;

    public RepeatRunner(ModelNode2[] recordings) {
        super(recordings);
    }

    @Override public final void run() {
        if (requests.isEmpty()) {
            return;
        }
        // concurrency must be at least 1, because newFixedThreadPool rejects lower values.
        final ExecutorService executorService = Executors.newFixedThreadPool(concurrency);
        try {
            // Iterations are split as evenly as possible. For 10 over 3 threads, divided is 3 and
            // remainder is 1, so thread 0 runs 4 and threads 1 and 2 run 3.
            final int divided = (int) (iterations / concurrency);
            final int remainder = iterations % concurrency;

            for (int i = 0; i < concurrency; i++) {
                final int iterationsForThread = divided + (i < remainder ? 1 : 0);
                // With fewer iterations than threads, for example 2 over 4, the last two workers
                // get 0 and are never submitted.
                if (iterationsForThread > 0) {
                    executorService.execute(new RepeatWorker(this, iterationsForThread));
                }
            }
        } finally {
            // shutdown only stops new submissions; workers already queued keep running after run
            // returns.
            executorService.shutdown();
        }
    }

    @Override protected final void decorateEvent(RecordedExchange exchange, ProxyEngine proxyEngine, ProxyEvent event) {
        super.decorateEvent(exchange, proxyEngine, event);
        if (recordingListener != null) {
            event.setAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER", new BodyContent(recordingListener));
        }
    }
}
