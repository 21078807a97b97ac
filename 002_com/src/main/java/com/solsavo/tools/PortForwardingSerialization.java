/*
 * Describes how a PortForwardingConfiguration is stored under the type name portForwarding:
 * newInstance creates an empty configuration, and configure binds its active flag and its list of
 * forwardings, whose elements are handled through ForwardPortSerializer::new.
 */
package com.solsavo.tools;

import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationSupport;

import org.eclipse.jdt.annotation.NonNull;

public final class PortForwardingSerialization implements SerializationSupport {
	@Override
	public final @NonNull String typeName() {
		return "portForwarding";
	}

	@Override
	public final @NonNull Class<@NonNull PortForwardingConfiguration> valueType() {
		return PortForwardingConfiguration.class;
	}

	@Override
	public final void configure(@NonNull ObjectSink objectSink, @NonNull String name, @NonNull Object value, @NonNull SerializationContext context) {
		PortForwardingConfiguration settings = (PortForwardingConfiguration) value;
		
		objectSink.booleanProperty("active", settings::isActive, settings::setActive);
		// The list is read and replaced through the getter and setter; the setter rejects a null
		// list with NullPointerException.
		objectSink.listProperty("portForwardings", ForwardPortSerializer::new, settings::getPortForwardings, settings::setPortForwardings);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new PortForwardingConfiguration();
	}
}
