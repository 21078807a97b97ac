/*
 * Holds one rule that overrides a host name with an address, plus an enabled flag. Lombok
 * generates the accessors, equals and hashCode. The match location is derived from the name on
 * demand and cached.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

@Data
public class DNSSpoof implements LocationMatch {
  private String name;
  private String address;

  /**
   * No setter is generated for this field. The location is only ever derived from the name, and
   * being transient it is left out of Java serialization.
   */
  @Setter(AccessLevel.NONE)
  private transient Location location;
  private boolean enabled = true;

  /**
   * Makes a shallow copy through Object.clone. The copy shares the cached Location, and null is
   * returned if cloning is refused.
   */
  private DNSSpoof copyInstance() {
    try {
      return (DNSSpoof) super.clone();
    } catch (CloneNotSupportedException bug) {
      return null;
    }
  }

  /**
   * Clearing the cached location makes the next getLocation call rebuild it from the new name
   * rather than keep matching the old host.
   */
  public void setName(String name) {
    this.name = name;
    this.location = null;
  }

  // the location is built lazily from the host name
  @Override
  public Location getLocation() {
    // While the name is null nothing is built and null is returned. Once built, the location is
    // reused until setName clears it.
    if (location == null && name != null) {
      location = new Location(null, name, null, null, null);
    }
    return location;
  }

  @Override
  public String toString() {
    return "DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof(name=" + getName() + ", address=" + getAddress()
        + ", location=" + getLocation() + ", enabled=" + isEnabled() + ")";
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
