/*
 * Serializes a ClientSSLCertificatesConfiguration as one property holding its certificate list.
 * newInstance creates the empty target, and configure binds it after casting the parent.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ClientSSLCertificatesSerializer implements ConfigurableSupport {
    @Override
    public final void configure(
            @NonNull PropertyBinder propertyBinder,
            @NonNull String key,
            @NonNull Object parent,
            @NonNull SerializationContext context
    ) {
        final ClientSSLCertificatesConfiguration item0 = (ClientSSLCertificatesConfiguration) parent;
        ClientSSLCertificatesConfiguration item = item0;
        // Each list element is written and read as a nested object through its own
        // ClientCertificateSerializer.
        propertyBinder.bindObjectList("certificates", ClientCertificateSerializer::new, item::getCertificates, item::setCertificates);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ClientSSLCertificatesConfiguration();
    }
}
