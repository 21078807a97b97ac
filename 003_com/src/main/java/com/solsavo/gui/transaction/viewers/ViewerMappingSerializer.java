/*
 * Named serializer that maps a ContentTypeMapping to and from its stored form. newInstance
 * supplies an empty mapping, and configure binds its enabled flag, location and request and
 * response content types through getter/setter pairs. Nested values use LocationSerializer and
 * ViewerContentTypeConfigSerializer.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerMappingSerializer implements NamedSerializer {

    @Override
    public final @NonNull String typeName() {
        return "viewerMapping";
    }

    @Override
    public final void configure(@NonNull PropertyBinder binder, @NonNull String typeName, @NonNull Object object, @NonNull SerializationContext context) {
        // The object must be a ContentTypeMapping, such as one from newInstance; anything else
        // fails this cast.
        ContentTypeMapping m = (ContentTypeMapping) object;
        // b is the same binder under a second name, so every binding goes to one target.
        PropertyBinder b = binder;
        binder.bindBoolean("enabled", m::isEnabled, m::setEnabled);
        b.bindObject("location", LocationSerializer::new, m::getLocation, m::setLocation);
        b.bindObject("requestType", ViewerContentTypeConfigSerializer::new, m::getRequestType, m::setRequestType);
        b.bindObject("responseType", ViewerContentTypeConfigSerializer::new, m::getResponseType, m::setResponseType);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new ContentTypeMapping();
    }
}
