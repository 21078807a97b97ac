/*
 * Holds the exchanges to replay and runs each one once. The list is either a single exchange or
 * every exchange collected from the recordings, sorted by TransactionDateComparator. run fans the
 * exchanges out as ConnectTasks over a pool of at most four threads that share one
 * ProxyConnectionManager. It then hands the pool and the manager to an ExecutorShutdownTask on the
 * background executor. execute picks the HTTP/2 or HTTP/1 path for each exchange.
 */
package com.solsavo.repeat;

import com.solsavo.model.ExchangeCollector;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.http2.Http2Fields;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A "batch" of one or more requests, sorted with a {@link TransactionDateComparator}.
 */
public class RequestBatch extends RequestExecutor {

    /**
     * Read by subclasses and RepeatWorker. The single-request form is an immutable singleton list.
     */
    protected final List<RecordedExchange> requests;

    private RequestBatch(List<RecordedExchange> requests) {
        this.requests = requests;
    }

    public RequestBatch(RecordedExchange request) {
        this(Collections.singletonList(request));
    }

    public RequestBatch(ModelNode2[] recordings) {
        final ExchangeCollector collector = new ExchangeCollector();
        collector.collect(recordings);

        List<RecordedExchange> results = collector.getConnections();
        // The collector's list is sorted in place, so it must be mutable.
        Collections.sort(results, new TransactionDateComparator());
        this.requests = results;
    }

    public final int count() {
        return requests.size();
    }

    public void run() {
        if (requests.isEmpty()) {
            return;
        }

        // Pool size is the request count capped at four: 2 requests get 2 threads, and 10 get 4.
        final ExecutorService executorService = Executors.newFixedThreadPool(Math.min(4, requests.size()));
        try {
            // The manager flag is true only for a single-request batch.
            final ProxyConnectionManager connections = new ProxyConnectionManager(requests.size() == 1);
            for (RecordedExchange exchange : requests) {
                executorService.execute(new ConnectTask(this, exchange, connections));
            }
            BackgroundExecutor.execute(new ExecutorShutdownTask(this, executorService, connections));
        } finally {
            // shutdown lets the submitted ConnectTasks finish but accepts no new ones; run itself
            // returns without waiting.
            executorService.shutdown();
        }

    }

    protected final ProxyEvent execute(RecordedExchange exchange, ProxyConnectionManager connections) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
        // An Http2Fields request header selects the HTTP/2 path. Any other header, including null,
        // goes to HTTP/1.
        return exchange.getRequestHeader() instanceof Http2Fields ? executeHttp2(exchange, connections) : executeHttp1(exchange, connections);
    }

}
