/*
 * Binds a ClientSSLCertificatesConfiguration for the serialization framework. create supplies an
 * empty instance, and configure registers its single certificates property with the sink, which
 * reads and writes it through the instance's getter and setter.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

public final class CertificatesSerializer implements ConfigurableSerializer {

    @Override
    public final void configure(@NonNull final PropertyBinder sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final ClientSSLCertificatesConfiguration i = (ClientSSLCertificatesConfiguration) o;

        // ClientCertificate::new hands the sink a constructor reference for building certificate
        // objects.
        sink.property("certificates", ClientCertificate::new, i::getCertificates, i::setCertificates);

    }

    @Override
    public final @NonNull Object create() {
        return new ClientSSLCertificatesConfiguration();
    }

}
