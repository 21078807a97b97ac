/*
 * Replays recorded transactions against their servers: either one record, or every record
 * collected under model nodes and ordered by HierarchyComparator. execute submits one
 * TransactionTask per record to a pool of at most four threads that share a single
 * ConnectionManager. It passes an ExecutorAwaiter to Concurrency.execute, which closes the manager
 * once the pool ends. Each record takes the HTTP/2 path when its header is Http2Fields and the
 * HTTP/1 path otherwise.
 */
package com.solsavo.sazd;

import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.app.common.util.Concurrency;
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

public class ReplayRunner extends ExchangeBase {
  protected final List<TransactionRecord> transactions;

  private ReplayRunner(final List<TransactionRecord> transactions) {
    this.transactions = transactions;
  }

  public ReplayRunner(final TransactionRecord tr) {
    this(Collections.singletonList(tr));
  }

  public ReplayRunner(final ModelNode2[] ns) {
    final TransactionCollector c = new TransactionCollector();
    c.collectAll(ns);

    final List<TransactionRecord> trs = c.getTransactions();
    Collections.sort(trs, new HierarchyComparator());
    this.transactions = trs;
  }

  public final int count() {
    return transactions.size();
  }

  public void execute() {
    if (transactions.isEmpty()) return;

    // For example, two records use two threads and ten records use four.
    final int threads = Math.min(4, transactions.size());
    final ExecutorService exec = Executors.newFixedThreadPool(threads);
    try {
      // The flag is true only for a single-record replay.
      final ConnectionManager manager = new ConnectionManager(transactions.size() == 1);
      for (final TransactionRecord t : transactions) exec.execute(new TransactionTask(this, t, manager));
      Concurrency.execute(new ExecutorAwaiter(this, exec, manager));
    } finally {
      // shutdown lets queued tasks finish but accepts no new ones, which lets the awaiter's wait
      // end.
      exec.shutdown();
    }
  }

  protected final ProxyEvent processTransaction(final TransactionRecord tr, final ConnectionManager handler) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
    return tr.getRequestHeader() instanceof Http2Fields? exchangeHttp2(tr, handler) : exchangeHttp1(tr, handler);
  }
}
