/*
 * Binds the recording limits and host filters of a RecordingConfiguration for the serialization
 * framework. create returns a fresh RecordingConfiguration, and configure registers five of its
 * properties with the sink.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSupport;

public final class SessionLimitsSerializer implements TypedSupport {

    @Override
    public final void configure(@NonNull final ObjectSink sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final RecordingConfiguration i = (RecordingConfiguration) o;

        // The three count limits go through untypedProperty as plain getter and setter pairs.
        sink.untypedProperty("limit", i::getLimit, i::setLimit);
        sink.untypedProperty("maxTransactions", i::getMaxTransactions, i::setMaxTransactions);
        sink.untypedProperty("maxWebSocketMessages", i::getMaxWebSocketMessages, i::setMaxWebSocketMessages);
        // The two host filter properties also pass HostFilter::new, a constructor reference for
        // building HostFilter values.
        sink.untypedProperty("ignoreHosts", HostFilter::new, i::getIgnoreHosts, i::setIgnoreHosts);
        sink.untypedProperty("recordHosts", HostFilter::new, i::getRecordHosts, i::setRecordHosts);

    }

    @Override
    public final @NonNull Object create() {
        return new RecordingConfiguration();
    }

}
