package com.solsavo.config;

import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TypedSupport;

import org.eclipse.jdt.annotation.NonNull;

public final class IPv6PreferenceCodec implements TypedSupport {

	@Override
	public final void configure(final @NonNull ObjectSink os, final @NonNull String name, final @NonNull Object o,
			final @NonNull SerializationContext context) {
		final DnsConfiguration inst = (DnsConfiguration) o;
		// The key ends in lowercase "addresses", unlike the accessors; this key, not the method
		// names, is what is stored.
		os.property("preferIPv6addresses", inst::isPreferIPv6Addresses, inst::setPreferIPv6Addresses);
	}

	@Override
	public final @NonNull Object create() {
		return new DnsConfiguration();
	}
}
