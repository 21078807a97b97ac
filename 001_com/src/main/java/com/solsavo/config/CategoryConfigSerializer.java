/*
 * Describes a CategoryConfiguration2 under the tag name "category". It binds a boolean enabled
 * flag, a color and a location, each through its own nested serializer, and a list of conditions
 * whose elements go through ConditionConfigSerializer.
 */
package com.solsavo.config;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TagSerializer;
import com.xk72.serialization.awt.ColorSupport;

import org.eclipse.jdt.annotation.NonNull;

public final class CategoryConfigSerializer implements TagSerializer {
  @Override
  public final @NonNull String getTagName() {
    return "category";
  }
  
  @Override
  public final void configure(final @NonNull PropertyBinder sNode, final @NonNull String name, final @NonNull Object o, final @NonNull SerializationContext ctx) {
    final var self = ((CategoryConfiguration2)o);
    sNode.booleanProperty("enabled", self::isEnabled, self::setEnabled);
    // The constructor references act as factories for the nested serializers, so this class keeps
    // no serializer state of its own.
    sNode.objectProperty("color", ColorSupport::new, self::getColor, self::setColor);
    sNode.objectProperty("location", LocationSerializer::new, self::getLocation, self::setLocation);
    sNode.listProperty("conditions", ConditionConfigSerializer::new, self::getConditions, self::setConditions);
  }
  
  @Override
  public final @NonNull Object createInstance() {
    return new CategoryConfiguration2();
  }
}
