/*
 * Maps an ExternalDNSResolverConfiguration to and from stored properties. The framework calls
 * newInstance to get a blank configuration, then configure to bind each stored key to a getter and
 * setter pair on it. Setting "enabled" through the binder goes through the hand-written setter, so
 * it fires a property change.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class ExternalDnsResolverConfigurationSerializer implements ConfigurableSupport {
    public ExternalDnsResolverConfigurationSerializer() {}

    @Override
    public final @NonNull Object newInstance() {
        return new ExternalDNSResolverConfiguration();
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        // The cast throws ClassCastException if the framework passes any other type; the object is
        // expected to come from newInstance.
        ExternalDNSResolverConfiguration externalDnsResolverConfiguration = (ExternalDNSResolverConfiguration) object;
        binder.bindBoolean("enabled", externalDnsResolverConfiguration::isEnabled, externalDnsResolverConfiguration::setEnabled);
        binder.bindBoolean("selectedLocations", externalDnsResolverConfiguration::isSelectedLocations, externalDnsResolverConfiguration::setSelectedLocations);
        binder.bindNamed("externalResolverAddress", String.class, externalDnsResolverConfiguration::getExternalResolverAddress,
                externalDnsResolverConfiguration::setExternalResolverAddress);
        // The locations object is read and written as a nested whole by
        // LocationPatternConfigurationSerializer, which a fresh supplier creates for each bind.
        binder.bindObject("locations", LocationPatternConfigurationSerializer::new, externalDnsResolverConfiguration::getLocations,
                externalDnsResolverConfiguration::setLocations);
    }
}
