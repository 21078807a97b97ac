/*
 * Marks objects that can report a single timestamp as a Date.
 */
package com.solsavo.model;

import java.util.Date;

public interface Timestamped {
  Date getTimestamp();
}
