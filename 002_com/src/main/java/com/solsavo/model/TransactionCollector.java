package com.solsavo.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import lombok.Generated;

public final class TransactionCollector extends AbstractModelVisitor {

  private final List<TransactionRecord> transactions;
  private final Consumer<TransactionRecord> callback;
  private final Set<TransactionRecord> seen = new HashSet<TransactionRecord>();

  public TransactionCollector() {
    this(new ArrayList<TransactionRecord>());
  }

  public TransactionCollector(List<TransactionRecord> aTransactions) {
    transactions = aTransactions;
    callback = null;
  }

  public TransactionCollector(Consumer<TransactionRecord> callback) {
    transactions = null;
    this.callback = callback;
  }

  public void collectAll(ModelNode2[] roots) {
    visitAll(roots);
  }

  public void collectDescendants(TransactionRecord tx) {
    // Index-based loop because the list grows while we iterate: it walks
    // referees of referees at every depth, skipping transactions already seen.
    final List<TransactionRecord> queue = new ArrayList<TransactionRecord>(tx.getReferees());
    for (int i = 0; i < queue.size(); i++) {
      final TransactionRecord next = queue.get(i);
      if (seen.contains(next)) {
        continue;
      }
      transactions.add(next);
      seen.add(next);
      queue.addAll(next.getReferees());
    }
  }

  @Override
  public void visit(TransactionRecord aTransactionRecord) {
    if (seen.contains(aTransactionRecord)) {
      return;
    }
    seen.add(aTransactionRecord);
    if (callback != null) {
      callback.accept(aTransactionRecord);
    } else {
      transactions.add(aTransactionRecord);
    }
  }

  @Generated
  public List<TransactionRecord> getTransactions() {
    return transactions;
  }

}
