package com.solsavo.gui.lib;

/**
 * Wraps a long value, with equals, hashCode, toString and ordering by that value.
 */
public class LongKey implements Comparable {
  /**
   * @param l - a Long object
   * @return a LongKey if the Long object was not null; otherwise the return value is null.
   */
  public static LongKey fromLong(Long l) {
    return l != null ? new LongKey(l) : null;
  }

  /**
   * @param i - an Integer object
   * @return a LongKey if the Integer object was not null; otherwise the return value is null.
   */
  public static LongKey fromInteger(Integer i) {
    return i != null ? new LongKey(i) : null;
  }

  private final long value;

  /**
   * @param v the wrapped value.
   */
  public LongKey(long v) {
    value = v;
  }

  public final long getValue() {
    return value;
  }


  @Override
  public boolean equals(Object o) {
    // Requires the exact same class, so a subclass instance never equals a plain LongKey holding
    // the same value.
    boolean ret = o.getClass() == this.getClass()
 && (((LongKey) o).value == value);
    return ret;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32, giving the same hash as Long.hashCode for this
    // value.
    return (int) (value ^ (value >>> 32));
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  @Override
  public int compareTo(Object irk) {
    LongKey trk = (LongKey)irk;
    // Compares explicitly instead of subtracting, since subtracting far-apart values such as
    // Long.MIN_VALUE and 1 overflows.
    return (this.value < trk.value) ? -1 : ((this.value > trk.value) ? 1 : 0);
  }
}
