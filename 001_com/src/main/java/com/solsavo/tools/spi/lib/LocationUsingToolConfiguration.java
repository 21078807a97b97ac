/*
 * Configuration contract for tools that report the location matches they use, through a wildcard
 * collection type that callers can read from.
 */
package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;
import com.xk72.common.net.LocationMatch;

import java.util.Collection;

public interface LocationUsingToolConfiguration extends ConfigInitializer {
    
    Collection<? extends LocationMatch> getUsedLocations();
}
