/*
 * Maps a ClientSslCertificate to and from named properties under the type name
 * "clientCertificate". It binds a boolean enabled flag and two nested objects, the location and
 * the certificate, and each nested object is handled by its own serializer. newInstance returns a
 * fresh, empty ClientSslCertificate.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.solsavo.config.serialization.LocationSerializer;
import com.solsavo.ssl.CertificateConfigurationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class ClientCertificateSerializer implements NamedSerializer {
	@Override
	public final @NonNull String typeName() {
		return "clientCertificate";
	}

	public ClientCertificateSerializer() {
	}

	@Override
	public final void configure(final @NonNull PropertyBinder propertyBinder, final @NonNull String name, final @NonNull Object value,
			final @NonNull SerializationContext serializerRegistry) {
		// value must be a ClientSslCertificate; any other type fails at this cast.
		final ClientSslCertificate instance = (ClientSslCertificate) value;

		PropertyBinder pb = propertyBinder;
		pb.bindBoolean("enabled", instance::isEnabled, instance::setEnabled);
		// Nested values are delegated: LocationSerializer and CertificateConfigurationSerializer
		// bind the fields inside the location and certificate objects.
		pb.bindObject("location", LocationSerializer::new, instance::getLocation, instance::setLocation);
		pb.bindObject("certificate", CertificateConfigurationSerializer::new, instance::getCertificate, instance::setCertificate);
	}

	@Override
	public final @NonNull Object newInstance() {
		return new ClientSslCertificate();
	}
}
