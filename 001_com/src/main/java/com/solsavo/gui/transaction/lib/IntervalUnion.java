/*
 * Keeps the union of added time intervals so that overlapping spans are counted once, along with a
 * running byte total. addInterval places each interval into a doubly linked list ordered by
 * descending start, then walks back toward the head and merges overlapping neighbours. getDuration
 * sums the merged spans and caches the result until the next add.
 */
package com.solsavo.gui.transaction.lib;

import java.util.Date;

import lombok.Getter;

public final class IntervalUnion {
   // Intervals are kept ordered by start time, latest first; overlapping ones are merged.
   private IntervalNode head;
   /**
    * A value of -1 marks the cached duration as stale; every addInterval resets it.
    */
   private long duration = -1L;
   @Getter
   private long bytes = 0L;

   public final void addInterval(Date start, Date end, long bytes) {
      this.bytes += bytes;
      this.duration = -1L;
      if (this.head == null) {
         this.head = new IntervalNode();
         this.head.start = start;
         this.head.end = end;
      } else {
         IntervalNode cur = this.head;
         IntervalNode prev = null;

         // Stops at the first node that starts at or before the new start.
         while(cur != null && start.before(cur.start)) {
            prev = cur;
            cur = cur.next;
         }

         // The new interval starts before every node, so it becomes the tail. prev is non-null
         // here because the loop must have advanced.
         if (cur == null) {
            cur = new IntervalNode();
            cur.start = start;
            cur.end = end;
            prev.next = cur;
            cur.prev = prev;
         } else if (cur.end.before(start)) {
            IntervalNode insertion = new IntervalNode();
            insertion.start = start;
            insertion.end = end;
            cur.prev = insertion;
            insertion.next = cur;
            if (prev == null) {
               this.head = insertion;
            } else {
               prev.next = insertion;
               insertion.prev = prev;
            }
         } else if (cur.end.before(end)) {
            cur.end = end;
         }

         // Walk back towards the head, folding each node into its predecessor when they overlap.
         while(cur != null) {
            prev = cur.prev;
            // Touching spans merge too. For example, prev [10,20] and cur [5,12] give prev [5,20],
            // and cur is unlinked.
            if (prev != null && !cur.end.before(prev.start)) {
               prev.start = cur.start;
               if (cur.end.after(prev.end)) {
                  prev.end = cur.end;
               }

               prev.next = cur.next;
               if (cur.next != null) {
                  cur.next.prev = prev;
               }
            }

            cur = prev;
         }

      }
   }

   /**
    * With no intervals the total is 0. Two spans [0,100] and [50,150], once merged, give 150
    * rather than 200.
    */
   public final long getDuration() {
      if (this.duration < 0L) {
         long d = 0L;

         IntervalNode cur;
         for(cur = this.head; cur != null; cur = cur.next) {
            d += cur.end.getTime() - cur.start.getTime();
         }

         this.duration = d;
      }

      return this.duration;
   }
}
