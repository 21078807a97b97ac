/*
 * Holds the Map Local tool's list of mappings on top of the base enabled-tool settings. Lombok
 * generates accessors and an equality that also compares superclass fields. The same mapping list
 * is what the tool reports as its used locations.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class MapLocalConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
  private @NonNull List<MapLocalMapping> mappings = new ArrayList<MapLocalMapping>();

  @Override
  public Collection<? extends LocationMatch> getUsedLocations() {
    // Returns the field itself through the Lombok getter, so callers share the live list.
    return this.getMappings();
  }

  @Override
  public String toString() {
    // Because a hand-written toString exists, Lombok does not generate one, and only the mappings
    // are printed.
    return "MapLocalTool.MapLocalConfiguration(mappings=" + this.getMappings() + ")";
  }

}
