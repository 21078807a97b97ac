/*
 * Waits up to seven days for an executor to terminate, then closes the connection manager so that
 * its pools and HTTP/2 connections are released.
 */
package com.solsavo.repeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ExecutorShutdownTask implements Runnable {

    private RequestBatch handler;
    private ExecutorService executor;
    private ProxyConnectionManager connections;

    ExecutorShutdownTask(RequestBatch requestbatcher, ExecutorService executorservice, ProxyConnectionManager proxyconnectionmanager) {
        this.handler = requestbatcher;
        this.executor = executorservice;
        this.connections = proxyconnectionmanager;
    }

    @Override
    public final void run() {
        try {
            // awaitTermination returns before the timeout only once the executor is shut down and
            // its tasks are done; an interrupt also ends the wait, and the manager is closed
            // either way.
            executor.awaitTermination(7, TimeUnit.DAYS);
        } catch (InterruptedException interruptedexception) {
        }
        connections.close();
    }
}
