/*
 * Maps a CategoryCondition to and from stored keys. newInstance supplies an empty condition.
 * configure casts the instance it is given and binds each key to a getter and setter pair: the
 * condition type, the header name, the match value, and four boolean flags.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class CategoryConditionSerializer implements NamedSerializer {
    @Override @NonNull
    public final String typeName() {
        return "condition";
    }

    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String type, @NonNull final Object instance, @NonNull final SerializationContext registry) {
        // Any object that is not a CategoryCondition throws ClassCastException here.
        final var config = (CategoryCondition) instance;

        // The type is bound through the ConditionType enum nested in CategoryConfiguration, not
        // through a String.
        binder.bindNamed("type", CategoryConfiguration.ConditionType.class, config::getType, config::setType);

        // The stored key "name" reads and writes the condition's header name. The serialized name
        // differs from the accessor name, so the key string itself must not change.
        binder.bindNamed("name", String.class, config::getHeaderName, config::setHeaderName);
        binder.bindNamed("value", String.class, config::getValue, config::setValue);

        // The flags use bindBoolean, which takes no class argument, unlike the bindNamed calls
        // above.
        binder.bindBoolean("regex", config::isRegex, config::setRegex);
        binder.bindBoolean("caseSensitive", config::isCaseSensitive, config::setCaseSensitive);
        binder.bindBoolean("matchWholeValue", config::isMatchWholeValue, config::setMatchWholeValue);
        // The key is "negate", while the accessors are isNegated and setNegated.
        binder.bindBoolean("negate", config::isNegated, config::setNegated);
    }

    @Override @NonNull
    public final Object newInstance() {
        return new CategoryCondition();
    }
}
