/*
 * Lombok data holder for the map tool's settings: a list of MapRemoteRule mappings that also
 * serves as the set of locations the tool uses.
 */
package com.solsavo.tools;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class MapToolConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
   @NonNull
   private List<MapRemoteRule> mappings = new ArrayList<>();

                @Override
   public Collection<? extends Location> getUsedLocations() {
      // Returns the mappings list itself, so each MapRemoteRule is reported as a Location.
      return this.getMappings();
   }

   @Override
   public String toString() {
      return "MapTool.MapConfiguration(mappings=" + this.getMappings() + ")";
   }
}
