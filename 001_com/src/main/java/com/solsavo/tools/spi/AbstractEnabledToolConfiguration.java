package com.solsavo.tools.spi;

import com.solsavo.config.AbstractConfiguration;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates isToolEnabled; setToolEnabled is written by hand, so Lombok does not generate
 * one.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {

    private boolean toolEnabled;


    /**
     * Set the flag indicating whether the tool should be active.
     *
     * @deprecated use {@link #setToolEnabled(boolean)} instead.
     */
    @Deprecated
    public void setActive(boolean b) {
        setToolEnabled(b);
    }

    /**
     * Set the flag indicating whether the tool should be active or not.
     *
     * @param enabled the new flag to set
     */
    @Override
    public void setToolEnabled(boolean enabled) {
        // Read the old value before assigning so the property-change event carries both values;
        // both deprecated setters delegate here, so they fire it too.
        final boolean oldValue = toolEnabled;
        this.toolEnabled = enabled;
        firePropertyChange("toolEnabled", oldValue, enabled);
    }

    /**
     * @deprecated use {@link #setToolEnabled(boolean)} instead.
     */
    @Deprecated
    public void setEnabled(boolean enabled) {
        setToolEnabled(enabled);
    }
}
