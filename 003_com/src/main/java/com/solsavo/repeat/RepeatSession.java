/*
 * Holds the recorded transactions to replay and sends each once, choosing the HTTP/2 or HTTP/1.x
 * path per record. The model-node constructor gathers records through TransactionCollector and
 * sorts them with TimestampComparator. execute queues one RequestTask per record on a fixed thread
 * pool sharing a single RepeatContext, then hands cleanup to a ShutdownTask on the background
 * executor.
 */
package com.solsavo.repeat;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TimestampComparator;
import com.solsavo.model.TransactionCollector;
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
 * Owns the shared recorded request list and dispatches repeat work onto the
 * executor-backed session flow.
 */
public class RepeatSession
extends RequestExecutor {
    protected final List<TransactionRecord> requests;

    private RepeatSession(List<TransactionRecord> recordedTransactions) {
        this.requests = recordedTransactions;
    }

    public RepeatSession(TransactionRecord recordedTransaction) {
        this(Collections.singletonList(recordedTransaction));
    }

    public RepeatSession(ModelNode2[] modelNodes) {
        TransactionCollector transactionCollector = new TransactionCollector();
        transactionCollector.addAll(modelNodes);
        List list = transactionCollector.getItems();
        Collections.sort(list, new TimestampComparator());
        this.requests = list;
    }

    public final int getRequestCount() {
        return this.requests.size();
    }

    public void execute() {
        if (!this.requests.isEmpty()) {
            // Uses at most four worker threads: 10 records get 4 threads, 2 get 2. Records can
            // therefore go out concurrently and finish out of order.
            ExecutorService executorService = Executors.newFixedThreadPool(Math.min(4, this.requests.size()));
            try {
                // singleRequest is true only for exactly one record, which makes createEvent mark
                // that transaction with Select.
                RepeatContext repeatContext = new RepeatContext(this.requests.size() == 1);
                for (TransactionRecord recordedTransaction : this.requests) {
                    executorService.execute(new RequestTask(this, recordedTransaction, repeatContext));
                }
                // ShutdownTask waits on the executor and then closes the context, so the pools
                // outlive every queued request without blocking this caller.
                BackgroundExecutor.execute(new ShutdownTask(this, executorService, repeatContext));
            } finally {
                // shutdown stops new submissions but lets queued tasks finish; ShutdownTask's
                // awaitTermination can only return early once shutdown has been called.
                executorService.shutdown();
            }
        }
    }

    protected final ProxyEvent sendRequest(TransactionRecord recordedTransaction, RepeatContext repeatContext) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
        // An Http2Fields header selects HTTP/2; every other header, null included, takes
        // sendHttp1.
        if (recordedTransaction.getRequestHeader() instanceof Http2Fields) {
            return this.sendHttp2(recordedTransaction, repeatContext);
        }
        return this.sendHttp1(recordedTransaction, repeatContext);
    }
}
