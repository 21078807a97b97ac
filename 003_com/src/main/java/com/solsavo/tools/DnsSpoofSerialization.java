/*
 * Binds a DnsSpoof's name, address and enabled flag to serialized properties under the type name
 * "dnsSpoof", and creates empty instances to load into.
 */
package com.solsavo.tools;

import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class DnsSpoofSerialization implements NamedSerializer {

	@Override
	public final @NonNull String typeName() {
		return "dnsSpoof";
	}

	@Override
	public final void configure(@NonNull PropertyBinder binder, @NonNull String key, @NonNull Object object, @NonNull SerializationContext context) {
		DnsSpoof spoof = (DnsSpoof) object;
		PropertyBinder properties = binder;
		// The name is set through setName, which also clears the cached location so that it is
		// rebuilt from the new name.
		binder.bindNamed("name", java.lang.String.class, spoof::getName, spoof::setName);
		properties.bindNamed("address", java.lang.String.class, spoof::getAddress, spoof::setAddress);
		properties.bindBoolean("enabled", spoof::isEnabled, spoof::setEnabled);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new DnsSpoof();
	}
}
