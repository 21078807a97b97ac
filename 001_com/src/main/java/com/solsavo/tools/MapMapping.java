/*
 * Holds one rule mapping a source location to a destination location, with flags for keeping the
 * original Host header and for being enabled. Lombok generates the accessors, equals and hashCode.
 * Matching uses the source location.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public class MapMapping implements LocationMatch {
  private Location sourceLocation;
  private Location destLocation;

  /**
   * By default the Host header is not preserved and the rule is enabled.
   */
  private boolean preserveHostHeader = false;
  private boolean enabled = true;

  /**
   * Makes a shallow copy through Object.clone, so both locations are shared with the original.
   * Returns null if cloning is refused.
   */
  private MapMapping copyInstance() {
    try {
      return (MapMapping) super.clone();
    } catch (CloneNotSupportedException bug) {
      return null;
    }
  }

  /**
   * The match location is the source location.
   */
  @Override
  public Location getLocation() {
    return getSourceLocation();
  }

  @Override
  public String toString() {
    return "MapTool.MapConfiguration.MapMapping(sourceLocation=" + getSourceLocation() + ", destLocation=" + getDestLocation()
        + ", preserveHostHeader=" + isPreserveHostHeader() + ", enabled=" + isEnabled() + ")";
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
