/*
 * Doubly linked list node holding one interval for IntervalUnion.
 */
package com.solsavo.gui.transaction.lib;

import java.util.Date;

final class IntervalNode {
   public Date start;
   public Date end;
   public IntervalNode prev;
   public IntervalNode next;
}
