/*
 * Persists only the IPv6 preference flag of a DnsConfiguration. create returns an empty instance,
 * and configure binds that single property to its accessor pair.
 */
package com.solsavo.config;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class IPv6PreferenceCodec implements ConfigurableSerializer {

	@Override
	public final void configure(final @NonNull PropertyBinder os, final @NonNull String name, final @NonNull Object o,
			final @NonNull SerializationContext context) {
		final DnsConfiguration inst = (DnsConfiguration) o;
		// The stored key uses lower-case "addresses" independently of the accessor names, so
		// changing the string changes the persisted name.
		os.property("preferIPv6addresses", inst::isPreferIPv6Addresses, inst::setPreferIPv6Addresses);
	}

	@Override
	public final @NonNull Object create() {
		return new DnsConfiguration();
	}
}
