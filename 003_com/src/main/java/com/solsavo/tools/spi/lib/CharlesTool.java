package com.solsavo.tools.spi.lib;

import com.solsavo.config.ConfigInitializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * An extensible tool within Charles.
 *
 */
public interface CharlesTool {

    /**
     * @return true if the tool has an "activated" state, false otherwise
     */
    boolean isSupportsActivate();

    /**
     * @return true if the tool can be activated
     */
    boolean isActivatable();

    /**
     * @return true if the tool is active
     */
    boolean isActive();

    /**
     * Update the active state of the tool.
     */
    void activate(boolean shouldActivate);

    /**
     * @return the name of this tool
     */
    String getName();

    /**
     * Add a {@link ToolListener} to the tool
     */
    void addToolListener(ToolListener listener);

    /**
     * Remove a {@link ToolListener} from the tool
     */
    void removeToolListener(ToolListener listener);

    /**
     * Initialize anything in the tool.
     */
    void init();

    /**
     * Update the tool so that the state of any UI components reflects the
     * current state.
     */
    void update();

    @NonNull Class< ? extends ConfigInitializer> getConfigurationClass();

}
