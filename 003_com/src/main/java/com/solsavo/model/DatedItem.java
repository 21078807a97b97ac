/*
 * Contract for items that expose a Date timestamp, which TimestampComparator compares.
 */
package com.solsavo.model;

import java.util.Date;

public interface DatedItem {
    public Date getTimestamp();
}
