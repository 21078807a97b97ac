package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;

/**
 * A {@link ConfigInitializer} that defines an "enabled" state.
 */
public interface EnabledToolConfiguration extends ConfigInitializer {

    /**
     * @return true if this tool is "enabled"
     */
    boolean isToolEnabled();

    /**
     * Set the value later returned by isToolEnabled.
     */
    void setToolEnabled(boolean toolEnabled);
}
