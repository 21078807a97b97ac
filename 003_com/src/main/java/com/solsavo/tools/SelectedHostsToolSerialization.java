/*
 * Supplies the concrete configuration class, the "selectedHostsTool" type name and new
 * SelectedHostsToolConfiguration instances to the inherited selected-hosts serialization.
 */
package com.solsavo.tools;

import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;

import org.eclipse.jdt.annotation.NonNull;

public final class SelectedHostsToolSerialization extends AbstractSelectedHostsToolConfiguration.Serialization {
    @Override
    public final @NonNull Class<@NonNull SelectedHostsToolConfiguration> getConfigurationClass() {
        return SelectedHostsToolConfiguration.class;
    }

    @Override
    public final @NonNull String typeName() {
        return "selectedHostsTool";
    }

    /**
     * Each call returns a freshly constructed configuration for the serializer to fill in.
     */
    @Override
    public final @NonNull Object newInstance() {
        return new SelectedHostsToolConfiguration();
    }
}
