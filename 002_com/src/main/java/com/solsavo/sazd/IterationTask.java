/*
 * Runs a share of a load test's iterations on one thread, using its own ConnectionManager that is
 * closed when the task ends. Each iteration replays the owner's transactions in order. A random
 * iteration delay comes before every iteration except the first, and a random request delay comes
 * between requests.
 */
package com.solsavo.sazd;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Objects;

final class IterationTask implements Runnable {
  private int iterations;
  private ReplayRunner2 owner;

  IterationTask(final ReplayRunner2 owner, final int iterations) {
    this.iterations = iterations;
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public final void run() {
    // Created per task rather than shared, so workers do not share a manager.
    final ConnectionManager context = new ConnectionManager(false);
    try {
      final RandomDelay iterationDelay = new RandomDelay(owner.iterationDelayMin, owner.iterationDelayMax);
      final RandomDelay requestDelay = new RandomDelay(owner.requestDelayMin, owner.requestDelayMax);
      for (int iteration = 0; iteration < iterations; iteration++) {
        if (iteration > 0) {
          final int delay = iterationDelay.nextDelay();
          if (delay > 0) {
            try {
              Thread.sleep(delay);
            } catch (final InterruptedException e) {

            }
          }
        }
        // Tracks the first request so the delay falls only between requests; for example, three
        // requests sleep twice.
        boolean first = true;
        for (final TransactionRecord transaction : owner.transactions) {
          if (first) {
            first = false;
          } else {
            final int delay = requestDelay.nextDelay();
            if (delay > 0) {
              try {
                Thread.sleep(delay);
              } catch (final InterruptedException e) {

              }
            }
          }
          try {
            // A failed transaction is ignored and the loop moves on to the next one.
            owner.processTransaction(transaction, context);
          } catch (IOException | ProxyException e) {

          }
        }
      }
    } finally {
      context.close();
    }
  }
}
