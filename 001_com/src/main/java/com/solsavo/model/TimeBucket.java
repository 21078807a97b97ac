/*
 * Immutable snapshot of one Flow bucket: start, end and summed size. Ordering uses only the start
 * time, so buckets with equal starts compare as equal.
 */
package com.solsavo.model;

public final class TimeBucket implements Comparable {
  
  public final long start;
  public final long end;
  public final long size;
  
  public TimeBucket(final long start, final long end, final long size) {
    this.start = start;
    this.end = end;
    this.size = size;
  }
  
  @Override
  public final int compareTo(final Object bucket) {
    final TimeBucket b = (TimeBucket) bucket;
    return Long.compare(start, b.start);
  }
  
}
