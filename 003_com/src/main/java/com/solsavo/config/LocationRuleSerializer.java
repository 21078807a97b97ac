package com.solsavo.config;

import org.eclipse.jdt.annotation.NonNull;

import com.solsavo.lib.IPRangeSerializer;
import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class LocationRuleSerializer implements ConfigurableSupport {
    public LocationRuleSerializer() {}

    @Override
    public final @NonNull Object newInstance() {
        return new AccessControlConfiguration();
    }

    /**
     * Binds the warn flag and the ipRanges list of an AccessControlConfiguration. Each range goes
     * through IPRangeSerializer, and the object must be of that type.
     */
    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String name, @NonNull Object object, @NonNull SerializationContext context) {
        AccessControlConfiguration accessControlConfiguration = (AccessControlConfiguration) object;
        binder.bindBoolean("warn", accessControlConfiguration::isWarn, accessControlConfiguration::setWarn);
        binder.bindObjectList("ipRanges", IPRangeSerializer::new, accessControlConfiguration::getIpRanges, accessControlConfiguration::setIpRanges);
    }
}
