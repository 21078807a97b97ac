/*
 * Maps a DnsSpoof to and from named serialized properties under the type name dnsSpoof:
 * newInstance makes an empty object, and configure binds its name, address and enabled flag to
 * getter and setter pairs.
 */
package com.solsavo.tools;

import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class DnsSpoofSerialization implements NamedTypeSupport {
	@Override
	public final @NonNull String typeName() {
		return "dnsSpoof";
	}

	@Override
	public final void configure(@NonNull ObjectSink objectSink, @NonNull String name, @NonNull Object value, @NonNull SerializationContext context) {
		// The cast throws ClassCastException if the value is not a DnsSpoof.
		DnsSpoof spoof = (DnsSpoof) value;
		objectSink.property("name", String.class, spoof::getName, spoof::setName);
		objectSink.property("address", String.class, spoof::getAddress, spoof::setAddress);
		objectSink.booleanProperty("enabled", spoof::isEnabled, spoof::setEnabled);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new DnsSpoof();
	}
}
