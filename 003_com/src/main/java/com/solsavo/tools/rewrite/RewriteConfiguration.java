/*
 * Holds the rewrite tool's settings: a debugging flag and an ordered list of rewrite sets. init
 * prepares the sets after loading, and getUsedLocations reports their host patterns.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.ConfigContext;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationPattern;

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
    private List<RewriteSet> sets;
    {
        sets = new ArrayList<>();
    }

    @Override
    public void init(ConfigContext configContext) {
        super.init(configContext);
        Iterator<RewriteSet> iterator;
        RewriteSet rewriteSet;
        // After loading, a null list becomes empty and null entries are removed through the
        // iterator, which needs a modifiable list. Every remaining set is compiled, in list order.
        if (sets != null) {
            for (iterator = getSets().iterator(); iterator.hasNext(); ) {
                if ((rewriteSet = iterator.next()) != null) {
                    rewriteSet.compile();
                } else {
                    iterator.remove();
                }
            }
        } else {
            sets = new ArrayList<>();
        }
    }

    @Override
    public Collection<? extends LocationPattern> getUsedLocations() {
        // Patterns from every set are gathered whether or not the set is active, and duplicates
        // are kept.
        final List<LocationPattern> lps = new ArrayList<>();
        for (RewriteSet set : getSets()) {
            lps.addAll(set.getHosts().getLocationPatterns());
        }
        return lps;
    }

}
