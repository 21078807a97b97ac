/*
 * Binds a RecordingConfiguration's three int limits and its two host-pattern lists. The class
 * implements ConfigurableSupport rather than NamedSerializer, so it supplies no typeName.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class SessionLimitsSerializer implements ConfigurableSupport {
    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String type, @NonNull final Object instance, @NonNull final SerializationContext registry) {
        // Any instance other than a RecordingConfiguration throws ClassCastException here.
        final var config = (RecordingConfiguration) instance;

        binder.bindInt("limit", config::getLimit, config::setLimit);

        binder.bindInt("maxTransactions", config::getMaxTransactions, config::setMaxTransactions);
        binder.bindInt("maxWebSocketMessages", config::getMaxWebSocketMessages, config::setMaxWebSocketMessages);

        // Nested objects use bindObject with a serializer factory, so a new
        // LocationPatternConfigurationSerializer is created for this host list.
        binder.bindObject("ignoreHosts", LocationPatternConfigurationSerializer::new, config::getIgnoreHosts, config::setIgnoreHosts);
        // Uses the same factory as ignoreHosts, so both lists share one stored form.
        binder.bindObject("recordHosts", LocationPatternConfigurationSerializer::new, config::getRecordHosts, config::setRecordHosts);
    }

    @Override @NonNull
    public final Object newInstance() {
        return new RecordingConfiguration();
    }
}
