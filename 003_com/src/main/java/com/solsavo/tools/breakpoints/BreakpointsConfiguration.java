package com.solsavo.tools.breakpoints;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

public class BreakpointsConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

  private @NonNull List<Breakpoint> breakpoints = new ArrayList<>();

  @Override
  public Collection<? extends LocationMatch> getUsedLocations() {
    return getBreakpoints();
  }

  @Generated
  public BreakpointsConfiguration() {
  }

  @Generated
  public @NonNull List<Breakpoint> getBreakpoints() {
    return this.breakpoints;
  }

  @Generated
  public void setBreakpoints(@NonNull List<Breakpoint> breakpoints) {
    if (breakpoints == null) {
      throw new NullPointerException("breakpoints is marked non-null but is null");
    }
    this.breakpoints = breakpoints;
  }

  @Override
  @Generated
  public String toString() {
    return "BreakpointsTool.BreakpointsConfiguration(breakpoints=" + getBreakpoints() + ")";
  }

  @Override
  @Generated
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BreakpointsConfiguration other)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    List<Breakpoint> thisBreakpoints = getBreakpoints();
    List<Breakpoint> otherBreakpoints = other.getBreakpoints();
    if (thisBreakpoints == null ? otherBreakpoints != null : !thisBreakpoints.equals(otherBreakpoints)) {
      return false;
    }
    return true;
  }

  @Override
  @Generated
  protected final boolean canEqual(Object o) {
    return o instanceof BreakpointsConfiguration;
  }

  @Override
  @Generated
  public int hashCode() {
    int result = super.hashCode();
    List<Breakpoint> breakpoints = getBreakpoints();
    return result * 59 + (breakpoints == null ? 43 : breakpoints.hashCode());
  }

}
