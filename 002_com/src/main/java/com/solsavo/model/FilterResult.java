package com.solsavo.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a session filter removed: the number of transactions removed and kept, the bytes of the
 * removed transactions, and the removed transactions themselves.
 */
@Getter
@AllArgsConstructor
public final class FilterResult {
  private final int removedCount;
  private final int keptCount;
  private final long removedBytes;
  private final List<TransactionRecord> removed;
}
