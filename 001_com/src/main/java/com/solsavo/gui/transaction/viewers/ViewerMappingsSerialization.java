/*
 * Serializes a ViewerContentTypeMappingConfiguration under the name viewerMappings, building on
 * the enabled-tool configuration serializer. Both configure overloads cast their argument and
 * route it to serializeMappings. That method first lets the base class bind its properties, then
 * adds a mappings list whose elements are each handled by ViewerMappingSerialization.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration$Serialization;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class ViewerMappingsSerialization extends AbstractEnabledToolConfiguration$Serialization {

  private void serializeMappings(@NonNull PropertyBinder node, @NonNull String string, @NonNull ViewerContentTypeMappingConfiguration config, @NonNull SerializationContext context) {
    // Calling the base configure keeps the properties the base class binds; skipping it would
    // leave the node with only the mappings list.
    super.configure(node, string, config, context);

    node.listProperty("mappings", ViewerMappingSerialization::new, config::getMappings, config::setMappings);
  }


  @Override
  public final @NonNull Class<@NonNull ViewerContentTypeMappingConfiguration> getType() {
    return ViewerContentTypeMappingConfiguration.class;
  }


  @Override
  public final @NonNull String getSerializationName() {
    return "viewerMappings";
  }


  @Override
  public final @NonNull Object createInstance() {
    return new ViewerContentTypeMappingConfiguration();
  }


  @Override
  public final void configure(@NonNull PropertyBinder node, @NonNull String string, @NonNull AbstractEnabledToolConfiguration config, @NonNull SerializationContext context) {
    // Either overload throws ClassCastException if the argument is not a
    // ViewerContentTypeMappingConfiguration.
    serializeMappings(node, string, (ViewerContentTypeMappingConfiguration)config, context);
  }


  @Override
  public final void configure(@NonNull PropertyBinder node, @NonNull String string, @NonNull Object object, @NonNull SerializationContext context) {
    serializeMappings(node, string, (ViewerContentTypeMappingConfiguration)object, context);
  }

}
