/*
 * Lets the serialization framework persist a CertificateConfiguration. newInstance supplies an
 * empty object, and configure binds that object's four properties to a PropertyBinder under string
 * keys, each paired with its getter and setter.
 */
package com.solsavo.ssl;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import java.util.Date;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public final class CertificateConfigurationSerializer implements ConfigurableSupport {

    public CertificateConfigurationSerializer() {
        super();
    }

    @Override
    public final void configure(final PropertyBinder binder, final String variable, final Object instance, final SerializationContext registry) {
        final CertificateConfiguration configuration;
        // The instance must be a CertificateConfiguration, otherwise the cast throws
        // ClassCastException.
        configuration = (CertificateConfiguration) instance;
        final PropertyBinder opts;
        opts = binder;
        // The key strings name the stored properties, and binder and opts are the same object. The
        // deprecated fileAlias is still bound, so file-based configurations keep going through the
        // binder.
        binder.bindNamed("name", String.class, configuration::getName, configuration::setName);
        opts.bindNamed("added", Date.class, configuration::getAdded, configuration::setAdded);
        opts.bindNamed("fileAlias", String.class, configuration::getFileAlias, configuration::setFileAlias);
        opts.bindNamed("storeAlias", String.class, configuration::getStoreAlias, configuration::setStoreAlias);
    }

    @Override
    public final Object newInstance() {
        return new CertificateConfiguration();
    }
}
