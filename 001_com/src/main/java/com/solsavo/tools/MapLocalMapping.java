/*
 * Holds one rule mapping a source location to a local destination string, with enabled and
 * case-sensitive flags that both default to true. Lombok generates the accessors, equals and
 * hashCode. The source location is what rule matching uses.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public class MapLocalMapping implements LocationMatch {
  private Location sourceLocation;
  private String dest;

  private boolean enabled = true;
  private boolean caseSensitive = true;

  /**
   * Alias of the Lombok getter for dest, so "destination" and "dest" read the same field.
   */
  public String getDestination() {
    return dest;
  }

  /**
   * Alias of the Lombok setter for dest, so writes through either name change the same value.
   */
  public void setDestination(String dest) {
    this.dest = dest;
  }

  /**
   * Makes a shallow copy through Object.clone, so the copy shares the same Location object.
   * Returns null if cloning is refused.
   */
  private MapLocalMapping copyInstance() {
    try {
      return (MapLocalMapping) super.clone();
    } catch (CloneNotSupportedException bug) {
      return null;
    }
  }

  /**
   * Matching is done on the source location only. The destination plays no part in it.
   */
  @Override
  public Location getLocation() {
    return sourceLocation;
  }

  @Override
  public String toString() {
    return "MapLocalTool.MapLocalConfiguration.MapLocalMapping(sourceLocation=" + getSourceLocation() + ", dest=" + getDest()
        + ", enabled=" + isEnabled() + ", caseSensitive=" + isCaseSensitive() + ")";
  }

  @Override
  public Object clone() {
    return copyInstance();
  }

  //--- Interface LocationMatch -------------------------------------------------------------------
  @Override
  public final LocationMatch copy() {
    return copyInstance();
  }
}
