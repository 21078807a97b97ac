/*
 * Writes and reads a ClientSslCertificate under the tag "clientCertificate". configure binds one
 * flag and two nested objects, each through a getter/setter pair, and create returns a blank
 * instance to populate.
 */
package com.solsavo.config;

import com.solsavo.config.serialization.LocationSerializer;
import com.solsavo.ssl.CertificateConfigurationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ClientSslCertificateSerializer
        implements TagSerializer {

    @Override
    public final @NonNull String getTag() {
        return "clientCertificate";
    }

    @Override
    public final void configure(
            final @NonNull PropertyBinder node,
            final @NonNull String nodeName,
            final @NonNull Object instance,
            final @NonNull SerializationContext context
    ) {
        final ClientSslCertificate object = (ClientSslCertificate) instance;
        // The enabled flag is a plain value, so it is bound directly with its boolean accessors.
        node.property(
                "enabled",
                object::isEnabled,
                object::setEnabled);
        // Location and certificate are nested objects, so each is given a serializer factory
        // instead of a direct value. LocationSerializer and CertificateConfigurationSerializer
        // then bind the fields inside them.
        node.objectProperty(
                "location",
                LocationSerializer::new,
                object::getLocation,
                object::setLocation);
        node.objectProperty(
                "certificate",
                CertificateConfigurationSerializer::new,
                object::getCertificate,
                object::setCertificate);
    }

    @Override
    public final @NonNull Object create() {
        return new ClientSslCertificate();
    }

}
