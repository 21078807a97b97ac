/*
 * Doubly linked list node holding one range for TimeIntervalTracker.
 */
package com.solsavo.gui.transaction.lib;

import java.util.Date;

final class TimeRangeNode {

    public Date start;
    public Date end;
    public TimeRangeNode previous;
    public TimeRangeNode next;

}
