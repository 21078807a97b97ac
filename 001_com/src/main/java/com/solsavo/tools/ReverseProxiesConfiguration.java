/*
 * Holds the reverse proxy tool's settings: an active flag and a list of ReverseProxy entries,
 * starting inactive with an empty list. The list is returned and stored by reference, so callers
 * share and can mutate it. equals and hashCode combine the base configuration's result with both
 * fields.
 */
package com.solsavo.tools;

import com.solsavo.config.AbstractConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ReverseProxiesConfiguration extends AbstractConfiguration {
  private boolean active;
  private @NonNull List<ReverseProxy> reverseProxies = new ArrayList<ReverseProxy>();

  public ReverseProxiesConfiguration() {}

  public boolean isActive() {
    return this.active;
  }

  public @NonNull List<ReverseProxy> getReverseProxies() {
    return this.reverseProxies;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * Rejects null with NullPointerException, so the list field stays non-null.
   */
  public void setReverseProxies(@NonNull List<ReverseProxy> reverseProxies) {
    if (reverseProxies == null) {
      throw new NullPointerException("reverseProxies is marked non-null but is null");
    }
    this.reverseProxies = reverseProxies;
  }

  @Override
  public String toString() {
    return "ReverseProxiesTool.ReverseProxiesConfiguration(active="
        + isActive()
        + ", reverseProxies="
        + getReverseProxies()
        + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ReverseProxiesConfiguration)) {
      return false;
    }
    ReverseProxiesConfiguration other = (ReverseProxiesConfiguration) o;
    // The base class equals must also agree, so inherited configuration state takes part.
    if (!super.equals(o)) {
      return false;
    }
    if (isActive() != other.isActive()) {
      return false;
    }
    List thisProxies = getReverseProxies();
    List otherProxies = other.getReverseProxies();
    if (thisProxies == null ? otherProxies != null : !thisProxies.equals(otherProxies)) {
      return false;
    }
    return true;
  }

  @Override
  protected final boolean canEqual(Object o) {
    return o instanceof ReverseProxiesConfiguration;
  }

  @Override
  public int hashCode() {
    // Multiplier 59; active adds 79 when true and 97 when false. For example, a base hash of 1
    // with active true gives 1*59+79=138, and then 138*59 plus the list hash.
    int result = super.hashCode() * 59 + (isActive() ? 79 : 97);
    List proxies = getReverseProxies();
    return result * 59 + (proxies == null ? 43 : proxies.hashCode());
  }
}
