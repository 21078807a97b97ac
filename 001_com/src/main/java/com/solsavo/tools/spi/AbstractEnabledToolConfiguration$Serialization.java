package com.solsavo.tools.spi;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSerializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Base of the tool configuration serializers: stores the enabled flag; subclasses name the type,
 * the configuration class and how to create one, and bind their own properties.
 */
public abstract class AbstractEnabledToolConfiguration$Serialization<T extends AbstractEnabledToolConfiguration> implements TypedSerializer<T>, ConfigurableSupport<T> {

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
