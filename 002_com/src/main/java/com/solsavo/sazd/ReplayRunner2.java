/*
 * Adds load testing on top of replay: a set number of iterations split across concurrent
 * IterationTasks, with ranges for request and iteration delays and an optional session attached to
 * each replayed event.
 */
package com.solsavo.sazd;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.SessionRef;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplayRunner2 extends ReplayRunner {

  public ReplayRunner2(final ModelNode2[] ns) {
    super(ns);
  }

  private @lombok.Setter int iterations = 1;
  private @lombok.Setter int concurrency = 1;
  /**
   * Package-visible so IterationTask can read the delay bounds.
   */
  @lombok.Setter int requestDelayMin = 0;
  @lombok.Setter int requestDelayMax = 0;
  @lombok.Setter int iterationDelayMin = 0;
  @lombok.Setter int iterationDelayMax = 0;
  private @lombok.Setter Session2 recordingListener;

  @Override
  public final void execute() {
    if (transactions.isEmpty()) return;
    final ExecutorService exec = Executors.newFixedThreadPool(concurrency);
    try {
      // Iterations are spread as evenly as possible, so 10 over 3 workers gives 4, 3 and 3;
      // workers with zero iterations are not started.
      final int base = iterations / concurrency;
      final int remainder = iterations % concurrency;
      for (int i = 0; i < concurrency; i++) {
        final int size = base + ((i < remainder) ? 1 : 0);
        if (size > 0) {
          exec.execute(new IterationTask(this, size));
        }
      }
    } finally {
      exec.shutdown();
    }
  }

  @Override
  protected final void onRequest(final TransactionRecord tr, final ProxyEventSource ctx, final ProxyEvent tvx) {
    super.onRequest(tr, ctx, tvx);
    if (recordingListener != null) {
      final Object ref = new SessionRef(recordingListener);
      // The session reference goes on the event under this key before any notification fires.
      tvx.setAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER", ref);
    }
  }
}
