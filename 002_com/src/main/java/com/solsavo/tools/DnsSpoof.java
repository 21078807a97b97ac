package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationEntry;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;

public class DnsSpoof implements LocationEntry {

  @Getter
  private String name;
  @Getter
  @Setter
  private String address;
  private transient Location location;

  public void setName(String name) {
    this.name = name;
    this.location = null;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Getter
  private boolean enabled = true;

  private DnsSpoof copy() {
    try {
      return (DnsSpoof) super.clone();
    }
    catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  @Override
  public Object clone() {
    return copy();
  }

  @Override
  public final LocationEntry duplicate() {
    return this.copy();
  }

  // Built lazily from the host name and cached
  @Override
  public Location getLocation() {
    if (location == null && name != null) {
      location = new Location(null, name, null, null, null);
    }

    return location;
  }

  @Override
  @Generated
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof DnsSpoof other)) {
      return false;
    }
    if (isEnabled() != other.isEnabled()) {
      return false;
    }
    String thisName = getName();
    String otherName = other.getName();
    if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
      return false;
    }
    String thisAddress = getAddress();
    String otherAddress = other.getAddress();
    if (thisAddress == null ? otherAddress != null : !thisAddress.equals(otherAddress)) {
      return false;
    }
    return true;
  }

  @Override
  @Generated
  public int hashCode() {
    int result = 59 + (isEnabled() ? 79 : 97);
    String thisName = getName();
    result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
    String thisAddress = getAddress();
    return result * 59 + (thisAddress == null ? 43 : thisAddress.hashCode());
  }

  @Override
  @Generated
  public String toString() {
    return "DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof(name=" + getName() + ", address=" + getAddress()
        + ", location=" + getLocation() + ", enabled=" + isEnabled() + ")";
  }

}
