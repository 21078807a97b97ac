/*
 * Holds the rewrite tool's settings: a debugging flag and an ordered list of rewrite sets. Lombok
 * generates accessors, and its equals and hashCode include the superclass state. init has to run
 * on a loaded configuration before the sets are used: it compiles each set, drops null entries and
 * replaces a null list with an empty one. getUsedLocations then gathers the host location patterns
 * of every set.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.Configuration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RewriteConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
  private boolean debugging;
  private List<RewriteSet> sets = new ArrayList<>();

  @Override
  public void init(Configuration configuration) {
    super.init(configuration);

    if (sets != null) {
      // An explicit iterator is used so null entries can be removed during the loop; removing
      // inside a for-each would throw ConcurrentModificationException.
      for (Iterator<RewriteSet> iter = sets.iterator(); iter.hasNext(); ) {
        RewriteSet set = iter.next();
        if (set != null) {
          set.compile();
        } else {
          iter.remove();
        }
      }
    } else {
      sets = new ArrayList<>();
    }
  }

  @Override
  public Collection<? extends LocationMatch> getUsedLocations() {
    List<LocationMatch> locations = new ArrayList<>();
    // Relies on init having removed null sets and replaced a null list; a null here would throw.
    // Every set contributes its patterns, active or not.
    for (RewriteSet set : getSets()) {
      locations.addAll(set.getHosts().getLocationPatterns());
    }
    return locations;
  }
}
