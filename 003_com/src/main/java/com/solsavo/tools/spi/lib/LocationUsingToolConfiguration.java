package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;
import com.xk72.common.net.LocationMatch;

import java.util.Collection;

/**
 * A {@link ConfigInitializer} that uses {@link LocationMatch} objects.
 *
 */
public interface LocationUsingToolConfiguration extends ConfigInitializer {

    /**
     * @return the full collection of known locations for this tool configuration.
     */
    Collection< ? extends LocationMatch> getUsedLocations();

}
