/*
 * Holds two ints compared by value, so equal pairs hash alike and can act as one key in hash-based
 * collections.
 */
package com.xk72.proxy.ssl;

/**
 * Immutable pair of ints with value equality.
 */
final class IntPair {

  private final int first;
  private final int second;

  IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final int hashCode() {
    // For (1, 2): 31 + 1 = 32, then 31 * 32 + 2 = 994.
    int result = 31 + this.first;
    result = 31 * result + this.second;
    return result;
  }

  @Override
  public final boolean equals(Object other) {
    IntPair pair;
    if (other instanceof IntPair) {
      pair = (IntPair)other;
    } else {
      return false;
    }
    return this.first == pair.first && this.second == pair.second;
  }
}
