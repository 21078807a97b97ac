/*
 * Describes how a ReverseProxiesConfiguration is stored under the type name reverseProxies:
 * newInstance creates an empty configuration, and configure binds its active flag and its list of
 * reverse proxies, whose elements are built with ReverseProxyEntry::new.
 */
package com.solsavo.tools;

import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationSupport;

import org.eclipse.jdt.annotation.NonNull;

public final class ReverseProxiesSerialization implements SerializationSupport {
	@Override
	public final @NonNull String typeName() {
		return "reverseProxies";
	}

	@Override
	public final @NonNull Class<@NonNull ReverseProxiesConfiguration> valueType() {
		return ReverseProxiesConfiguration.class;
	}

	@Override
	public final void configure(@NonNull ObjectSink objectSink, @NonNull String name, @NonNull Object value, @NonNull SerializationContext context) {
		// The cast throws ClassCastException when configure is handed any other type.
		ReverseProxiesConfiguration settings = (ReverseProxiesConfiguration) value;
		
		objectSink.booleanProperty("active", settings::isActive, settings::setActive);
		objectSink.listProperty("reverseProxies", ReverseProxyEntry::new, settings::getReverseProxies, settings::setReverseProxies);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ReverseProxiesConfiguration();
	}
}
