/*
 * Pairs a session transaction, the original, with a copy, the replacement, which becomes a child
 * of the pair. Timestamp, location, getTransaction and the alias getters read the original. Dates,
 * counts, duration, errors and size read the replacement, so the tree shows the figures of the
 * copy while the session transaction stays as it was.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
public final class TransactionPair extends ModelNode2 implements DatedItem, TransactionProvider {

  @Setter
  private TransactionRecord original;
  private TransactionRecord replacement;

  /**
   * Both fields stay null, so the figure getters throw NullPointerException until a replacement is
   * set.
   */
  public TransactionPair() {
    super();
  }

  public TransactionPair(TransactionRecord original) {
    super();
    this.original = original;
    // The copy comes from clone and goes through setReplacement, which makes this pair its parent.
    setReplacement((TransactionRecord) original.clone());
  }

  @Override
  public final void accept(ModelVisitor visitor) {
    visitor.visit(this);
  }

  public final void setReplacement(TransactionRecord replacement) {
    // The previous copy is unparented, so it no longer points at this pair.
    if (this.replacement != null) {
      this.replacement.setParent((ModelNode2) null);
    }
    this.replacement = replacement;
    if (replacement != null) {
      replacement.setParent((ModelNode2) null);
      replacement.setParent(this);
    }
  }

  @Override
  public final Date getTimestamp() {
    return original.getStartTime();
  }

  /**
   * The session transaction, not its parented copy.
   */
  @Override
  public final TransactionRecord getTransaction() {
    return original;
  }

  @Override
  public final String toString() {
    // Returns null when no replacement is set.
    return replacement != null ? replacement.toString() : null;
  }

  @Override
  public final Location getLocation() {
    return original.getLocation();
  }

  @Override
  public final Date getEarliestDate() {
    // These figure getters use the copy, not the original.
    return replacement.getEarliestDate();
  }

  @Override
  public final Date getLatestDate() {
    return replacement.getLatestDate();
  }

  @Override
  public final long getRequestCount() {
    return replacement.getRequestCount();
  }

  @Override
  public final long getDuration() {
    return replacement.getDuration();
  }

  @Override
  public final long getErrorCount() {
    return replacement.getErrorCount();
  }

  @Override
  public final long getSize() {
    return replacement.getSize();
  }


  // The names under which the callers in the other parts reach the members above.

  public final TransactionRecord getHost() {
    return original;
  }

  public final TransactionRecord getRequest() {
    return original;
  }

  public final TransactionRecord getRequestTransaction() {
    return original;
  }

  public final TransactionRecord getSource() {
    return original;
  }

  public final void setSource(TransactionRecord source) {
    setOriginal(source);
  }

  public final TransactionRecord getCopy() {
    return replacement;
  }

  public final void setCopy(TransactionRecord copy) {
    setReplacement(copy);
  }

  public final void setResponse(TransactionRecord response) {
    setReplacement(response);
  }
}
