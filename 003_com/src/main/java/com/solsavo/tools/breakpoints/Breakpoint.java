package com.solsavo.tools.breakpoints;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Generated;

public class Breakpoint implements LocationMatch {
  private Location location;
  private String scheme;
  private boolean request;
  private boolean response;
  private boolean enabled = true;

  public Breakpoint() {
  }

  public Breakpoint(Location location) {
    super();

    this.location = location;

    this.scheme = null;        // any scheme
    this.request = true;
    this.response = true;
  }

  @Override
  @Generated
  public Location getLocation() {
    return this.location;
  }

  @Generated
  public String getScheme() {
    return this.scheme;
  }

  @Generated
  public boolean isRequest() {
    return this.request;
  }

  @Generated
  public boolean isResponse() {
    return this.response;
  }

  @Override
  @Generated
  public boolean isEnabled() {
    return this.enabled;
  }

  @Generated
  public void setLocation(Location location) {
    this.location = location;
  }

  @Generated
  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  @Generated
  public void setRequest(boolean request) {
    this.request = request;
  }

  @Generated
  public void setResponse(boolean response) {
    this.response = response;
  }

  @Override
  @Generated
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  @Generated
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Breakpoint other)) {
      return false;
    }
    if (isRequest() != other.isRequest()) {
      return false;
    }
    if (isResponse() != other.isResponse()) {
      return false;
    }
    if (isEnabled() != other.isEnabled()) {
      return false;
    }
    Location thisLocation = getLocation();
    Location otherLocation = other.getLocation();
    if (thisLocation == null ? otherLocation != null : !thisLocation.equals(otherLocation)) {
      return false;
    }
    String thisScheme = getScheme();
    String otherScheme = other.getScheme();
    if (thisScheme == null ? otherScheme != null : !thisScheme.equals(otherScheme)) {
      return false;
    }
    return true;
  }

  @Override
  @Generated
  public int hashCode() {
    int result = ((59 + (isRequest() ? 79 : 97)) * 59 + (isResponse() ? 79 : 97)) * 59 + (isEnabled() ? 79 : 97);
    Location location = getLocation();
    result = result * 59 + (location == null ? 43 : location.hashCode());
    String scheme = getScheme();
    return result * 59 + (scheme == null ? 43 : scheme.hashCode());
  }

  @Override
  @Generated
  public String toString() {
    return "BreakpointsTool.BreakpointsConfiguration.Breakpoint(location=" + getLocation() + ", scheme=" + getScheme()
        + ", request=" + isRequest() + ", response=" + isResponse() + ", enabled=" + isEnabled() + ")";
  }

  @Override
  public Object clone() {
    return copy();
  }

  @Override
  public final LocationMatch copy() {
    try {
      return (Breakpoint) super.clone();

    } catch (CloneNotSupportedException exception) {
      return null;
    }
  }

}
