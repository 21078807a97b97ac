/*
 * Named sort orders for model nodes, each pairing a display label with a comparator. Name and
 * start time use their comparators directly. End time, the three sizes and duration are each
 * wrapped in ReversedComparator.
 */
package com.solsavo.model;

import java.util.Comparator;

import lombok.Getter;

public enum ModelNodeComparator {
  
  STRING("Name", NameComparator.INSTANCE),
  START_TIME("Start Time", new StartTimeComparator()),
  END_TIME("End Time", new ReversedComparator(new EndTimeComparator())),
  REQUEST_SIZE("Request Size", new ReversedComparator(new RequestSizeComparator())),
  RESPONSE_SIZE("Response Size", new ReversedComparator(new ResponseSizeComparator())),
  SIZE("Size", new ReversedComparator(new SizeComparator())),
  DURATION("Duration", new ReversedComparator(new DurationComparator()));
  
  @Getter private final String name;
  @Getter private final Comparator<ModelNode2> comparator;
  
  ModelNodeComparator(final String name, final Comparator<ModelNode2> comparator) {
    this.name = name;
    this.comparator = comparator;
  }
  
}
