/*
 * Holds the list of map mappings for the map tool. Lombok generates the accessors, and its equals
 * and hashCode also include the superclass state. The mapping list is reported directly as the
 * locations this configuration uses.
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
public class MapConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration
{
   private @NonNull List<MapMapping> mappings = new ArrayList<>();

   @Override
   public Collection<? extends LocationMatch> getUsedLocations()
   {
      // Hands back the live mappings list itself, so the used locations always follow the current
      // mappings.
      return getMappings();
   }

   @Override
   public String toString()
   {
      return "MapTool.MapConfiguration(mappings=" + getMappings() + ")";
   }
   
}
