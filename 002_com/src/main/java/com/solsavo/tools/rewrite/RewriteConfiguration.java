/*
 * Holds the rewrite tool's settings, a debugging flag and an ordered list of rewrite sets, on top
 * of the inherited enabled-tool state. After loading, init normalises the list. getUsedLocations
 * then collects every set's host locations.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.Configuration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper=true)
@Data
public class RewriteConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
    @Getter
    @Setter
    private boolean debugging;
    @Getter
    @Setter
    private List<RewriteSet> sets = new ArrayList<>();

    @Override
    public void init(Configuration configuration) {
        super.init(configuration);
        // drop null sets and reset the others
        if (sets != null) {
            // An explicit iterator lets elements be removed during the loop without a
            // ConcurrentModificationException. For example, [a, null, b] becomes [a, b], with a
            // and b both reset.
            Iterator<RewriteSet> it = sets.iterator();
            while (it.hasNext()) {
                var set = it.next();
                if (set != null) set.reset();
                else it.remove();
            }
        } else sets = new ArrayList<>();
    }

    @Override
    public Collection<? extends Location> getUsedLocations() {
        List<Location> locations = new ArrayList<>();
        // Locations are not de-duplicated, so two sets sharing a host add that location twice. A
        // new list is built on each call.
        for (RewriteSet set : getSets()) {
            locations.addAll(set.getHosts().getLocations());
        }
        return locations;
    }
}
