/*
 * Binds a Rectangle2 as four integer properties (x, y, width and height), each tied to its
 * matching getter and setter, and supplies a new Rectangle2 as the object to fill.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class BoundsSerializer implements ConfigurableSerializer {
  @Override
  public final void configure(final @NonNull PropertyBinder sNode, final @NonNull String name, final @NonNull Object o, final @NonNull SerializationContext ctx) {
    // The cast requires o to be a Rectangle2; any other type throws ClassCastException.
    final var t = ((Rectangle2)o);
    sNode.intProperty("x", t::getX, t::setX);
    sNode.intProperty("y", t::getY, t::setY);
    sNode.intProperty("width", t::getWidth, t::setWidth);
    sNode.intProperty("height", t::getHeight, t::setHeight);
  }
  
  @Override
  public final @NonNull Object createInstance() {
    return new Rectangle2();
  }
}
