/*
 * Maps a ClientSSLCertificatesConfiguration to and from a serialization node. create supplies an
 * empty instance, and configure binds its certificate list as repeated children.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import org.eclipse.jdt.annotation.NonNull;

public final class ClientSSLCertificatesSerializer implements ConfigurableSerializer {
	@Override
	public final @NonNull Object create() { return new ClientSSLCertificatesConfiguration(); }
	@Override public final void configure(final @NonNull SerializationNode node, final @NonNull String fieldName, final @NonNull Object object,
			final @NonNull SerializationContext ctx) {
		final ClientSSLCertificatesConfiguration c = (ClientSSLCertificatesConfiguration)object;
		// The getter supplies the list when writing and the setter receives it when reading; each
		// element gets its own ClientSSLCertificateSerializer through the constructor reference.
		node.children("certificates",ClientSSLCertificateSerializer::new,c::getCertificates,c::setCertificates);
	}
}
