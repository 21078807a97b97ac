/*
 * Configuration contract that adds a readable and writable flag saying whether a tool is enabled.
 */
package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;

public interface EnabledToolConfiguration extends ConfigInitializer {
    
    boolean isToolEnabled();

    void setToolEnabled(boolean enabled);
}
