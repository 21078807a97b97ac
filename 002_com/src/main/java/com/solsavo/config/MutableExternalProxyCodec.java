/*
 * Serializes a proxy setting under the type name mutableExternalProxyConfiguration. create yields
 * an empty MutableExternalProxy, and configure binds seven properties, reading mostly through the
 * ExternalProxy view and writing through the MutableExternalProxy setters.
 */
package com.solsavo.config;

import com.xk72.proxy.ExternalProxy;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class MutableExternalProxyCodec implements NamedTypeSupport {

	@Override
	public final @NonNull String typeName() {
		return "mutableExternalProxyConfiguration";
	}

	@Override
	public final void configure(final @NonNull PropertyBinder os, final @NonNull String name, final @NonNull Object o,
			final @NonNull SerializationContext context) {
		// Both casts apply to the same object, so o must be a MutableExternalProxy or the second
		// cast throws ClassCastException.
		final ExternalProxy instance = (ExternalProxy) o;
		final PropertyBinder s = os;
		final MutableExternalProxy inst = (MutableExternalProxy) instance;
		s.property("active", instance::isActive, inst::setActive);
		s.property("requiresAuthentication", instance::isRequiresAuthentication, inst::setRequiresAuthentication);
		// String values use the overload that takes an explicit class, the flags use the plain
		// form, and port uses intProperty.
		s.property("host", String.class, instance::getHost, inst::setHost);
		s.intProperty("port", instance::getPort, inst::setPort);
		s.property("domain", String.class, instance::getDomain, inst::setDomain);
		s.property("username", String.class, instance::getUsername, inst::setUsername);
		// Only the encrypted password is bound, and it is read through the MutableExternalProxy
		// getter rather than the ExternalProxy view.
		s.property("encryptedPassword", String.class, inst::getEncryptedPassword, inst::setEncryptedPassword);
	}

	@Override
	public final @NonNull Object create() {
		return new MutableExternalProxy();
	}

}
