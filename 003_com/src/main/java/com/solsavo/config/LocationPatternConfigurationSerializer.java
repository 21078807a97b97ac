/*
 * Binds a LocationPatternConfiguration through its only field, the locationPatterns list, as an
 * object list whose elements are handled by LocationMatchSerializer. @NonNullByDefault makes every
 * parameter and return value non-null for Eclipse null analysis, in place of per-parameter
 * annotations.
 */
package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNullByDefault;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

@NonNullByDefault
public final class LocationPatternConfigurationSerializer implements ConfigurableSupport
{
    public LocationPatternConfigurationSerializer()
    {
    }

    @Override
    public final void configure(final PropertyBinder propertyBinder, final String name, final Object value, final SerializationContext serializerRegistry)
    {
        final LocationPatternConfiguration instance = (LocationPatternConfiguration)value;

        // Both accessors are Lombok-generated by @Data on LocationPatternConfiguration.
        propertyBinder.bindObjectList("locationPatterns", com.solsavo.config.serialization.LocationMatchSerializer::new, instance::getLocationPatterns, instance::setLocationPatterns);
    }

    @Override
    public final Object newInstance()
    {
        return new LocationPatternConfiguration();
    }
}
