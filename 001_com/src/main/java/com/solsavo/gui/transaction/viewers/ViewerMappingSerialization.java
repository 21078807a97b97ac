/*
 * Binds one ViewerContentTypeMapping to a serialization node under the name viewerMapping.
 * createInstance supplies an empty mapping, and configure ties each named property to the
 * mapping's getter and setter.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerMappingSerialization implements TagSerializer {

  @Override
  public final @NonNull String getSerializationName() {
    return "viewerMapping";
  }


  @Override
  public final void configure(@NonNull SerializationNode node, @NonNull String string, @NonNull Object object, @NonNull SerializationContext context) {
    // The cast requires a ViewerContentTypeMapping, such as the one createInstance returns; any
    // other type throws ClassCastException.
    ViewerContentTypeMapping mapping = (ViewerContentTypeMapping)object;

    node.booleanProperty("enabled", mapping::isEnabled, mapping::setEnabled);
    // The location and both viewer types are nested objects, and each gets its own serializer from
    // the supplied constructor reference.
    node.objectProperty("location", LocationSerializer::new, mapping::getLocation, mapping::setLocation);
    node.objectProperty("requestType", ViewerConfigSerializer::new, mapping::getRequestType, mapping::setRequestType);
    node.objectProperty("responseType", ViewerConfigSerializer::new, mapping::getResponseType, mapping::setResponseType);
  }


  @Override
  public final @NonNull Object createInstance() {
    return new ViewerContentTypeMapping();
  }

}
