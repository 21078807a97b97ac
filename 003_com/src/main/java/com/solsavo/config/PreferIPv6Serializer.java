/*
 * Serializes a single DNSConfiguration flag, preferIPv6addresses, and makes new DNSConfiguration
 * instances to read into.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class PreferIPv6Serializer implements ConfigurableSupport {
	
    @Override
    public final void configure(final @NonNull PropertyBinder builder, final @NonNull String name, final @NonNull Object target, final @NonNull SerializationContext context) {
        final DNSConfiguration bean = (DNSConfiguration) target;
        // Read through the get-prefixed getter rather than an is-prefixed one.
        builder.bindBoolean("preferIPv6addresses", bean::getPreferIPv6addresses, bean::setPreferIPv6addresses);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new DNSConfiguration();
	}
}
