package com.solsavo.tools.spi;

import com.solsavo.config.AbstractConfiguration;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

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

    /**
     * Base of the tool configuration serializers: stores the enabled flag; subclasses name the type,
     * the configuration class and how to create one, and bind their own properties.
     */
    public static abstract class Serialization<T extends AbstractEnabledToolConfiguration> implements TypedSerializer<T>, ConfigurableSupport<T> {

        public abstract @NonNull Class<@NonNull T> getConfigurationClass();

        @Override
        public final @NonNull Class<@NonNull T> targetClass() {
            return getConfigurationClass();
        }

        @Override
        public void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull T value, @NonNull SerializationContext context) {
            // Binds only the toolEnabled flag, read through the getter and written through the setter,
            // so writing a restored value also fires a property change.
            binder.bindBoolean("toolEnabled", value::isToolEnabled, value::setToolEnabled);
        }
    }
}
