/*
 * Tracks Date ranges and reports two totals: the sum of durations as passed in, and the time the
 * ranges cover once overlapping or touching ranges are merged. Ranges live in a doubly linked
 * TimeRangeNode list ordered by start, with the latest at the head. addRange inserts or widens one
 * node and then merges toward the head, and getMergedDuration sums the list, caching the result
 * until the next addRange.
 */
package com.solsavo.gui.transaction.lib;

import java.util.Date;

import lombok.Getter;

public final class TimeIntervalTracker {

    private TimeRangeNode firstRange;
    /**
     * This total counts each duration in full, even when ranges overlap.
     */
    private @Getter long accumulated;
    /**
     * A value of -1 marks the merged total as stale.
     */
    private long cachedDuration;

    public TimeIntervalTracker() {
        this.cachedDuration = -1;
        this.accumulated = 0;
    }

    /**
     * Example in milliseconds: [0,10] then [5,20] widens the node to [0,20], giving a merged total
     * of 20 against an accumulated 25. Adding [30,40] then puts a new head before [0,20], raising
     * the merged total to 30.
     */
    public final void addRange(Date start, Date end, long duration) {
        accumulated += duration;
        cachedDuration = -1;
        if (this.firstRange == null) {
            this.firstRange = new TimeRangeNode();
            this.firstRange.start = start;
            this.firstRange.end = end;
        } else {
            TimeRangeNode nextChild = this.firstRange, previous = null;
            // The walk skips nodes that start later than the new range and stops at the first node
            // starting at or before it.
            while (nextChild != null && start.before(nextChild.start)) {
                previous = nextChild;
                nextChild = nextChild.next;
            }

            if (nextChild == null) {
                nextChild = new TimeRangeNode();
                nextChild.start = start;
                nextChild.end = end;
                previous.next = nextChild;
                nextChild.previous = previous;
            } else if (nextChild.end.before(start)) {
                TimeRangeNode newNode = new TimeRangeNode();
                newNode.start = start;
                newNode.end = end;
                nextChild.previous = newNode;
                newNode.next = nextChild;
                if (previous == null) {
                    firstRange = newNode;
                } else {
                    previous.next = newNode;
                    newNode.previous = previous;
                }
            } else if (nextChild.end.before(end)) {
                nextChild.end = end;
            }

            // Merge overlapping ranges into their predecessors, walking toward the head
            while (nextChild != null) {
                previous = nextChild.previous;
                // An end equal to the predecessor's start counts as touching, and the two ranges
                // are merged.
                if (previous != null && !nextChild.end.before(previous.start)) {
                    previous.start = nextChild.start;
                    if (nextChild.end.after(previous.end)) {
                        previous.end = nextChild.end;
                    }
                    previous.next = nextChild.next;
                    if (nextChild.next != null) {
                        nextChild.next.previous = previous;
                    }
                }
                nextChild = previous;
            }
        }
    }

    public final long getMergedDuration() {
        if (cachedDuration < 0) {
            long value = 0;
            TimeRangeNode node = firstRange;
            while (node != null) {
                value += node.end.getTime() - node.start.getTime();
                node = node.next;
            }
            cachedDuration = value;
        }
        return cachedDuration;
    }

}
