/*
 * Replays one record through its owner's processTransaction with a shared ConnectionManager, as a
 * single pool task. IO and proxy errors are swallowed, so one failure does not stop the other
 * tasks.
 */
package com.solsavo.sazd;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Objects;

final class TransactionTask implements Runnable {
  private TransactionRecord transaction;
  private ConnectionManager context;
  private ReplayRunner owner;

  TransactionTask(final ReplayRunner owner, final TransactionRecord transaction, final ConnectionManager context) {
    this.transaction = transaction;
    this.context = context;
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public final void run() {
    try {
      owner.processTransaction(transaction, context);
    } catch (final IOException e) {

    } catch (final ProxyException e) {

    }
  }
}
