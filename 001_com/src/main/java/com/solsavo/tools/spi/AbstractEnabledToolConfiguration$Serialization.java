package com.solsavo.tools.spi;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractEnabledToolConfiguration$Serialization<T extends AbstractEnabledToolConfiguration> implements TypeSerializer<T> {

    @Override
    public void configure(@NonNull SerializationNode sn, @NonNull String name, @NonNull T value, @NonNull SerializationContext context) {
        // Binds only the toolEnabled flag, read through the getter and written through the setter,
        // so writing a restored value also fires a property change.
        sn.property("toolEnabled", value::isToolEnabled, value::setToolEnabled);
    }
}
