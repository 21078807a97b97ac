/*
 * Pairs a Location with an enabled flag for throttling. clone and copy both delegate to copy2.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public final class ThrottledHost implements LocationMatch {

  /**
   * Builds a host with a null location that is enabled.
   */
  public ThrottledHost() {
    this(null, true);
  }

  public ThrottledHost(Location location, boolean enabled) {
    this.location = location;
    this.enabled = enabled;
  }

  private Location location;
  private boolean enabled = true;

  // Returns null when cloning is not supported
  public ThrottledHost copy2() {
    try {
      // Object.clone makes a shallow copy, so the copy shares the same Location instance.
      return (ThrottledHost)super.clone();
    } catch(CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return "ThrottlingConfiguration.ThrottleHost(location=" + getLocation() + ", enabled=" + isEnabled() + ")";
  }

  @Override
  public Object clone() {
    return copy2();
  }

  /**
   * Returns the same result as clone, which may be null.
   */
  @Override
  public LocationMatch copy() {
    return copy2();
  }
}
