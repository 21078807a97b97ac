/*
 * Binds port-forwarding entries to a named serialization type: newInstance supplies an empty
 * PortForwardingEntry to fill, and configure registers each stored property as a key with its
 * getter and setter on the sink.
 */
package com.solsavo.tools;

import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class ForwardPortSerializer implements NamedTypeSupport {

  @Override
  public final @NonNull String typeName() {
    return "forwardPort";
  }

  @Override
  public final @NonNull Object newInstance() {
    return new PortForwardingEntry();
  }

  @Override
  public final void configure(@NonNull ObjectSink sink, @NonNull String propertyName,
      @NonNull Object target, @NonNull SerializationContext context) {
    // The cast requires target to be a PortForwardingEntry, such as one from newInstance; any
    // other type throws ClassCastException.
    PortForwardingEntry obj = (PortForwardingEntry) target;
    // These key strings are the names under which the values are written and read, so changing one
    // changes the serialized form.
    sink.intProperty("sourcePort", obj::getSourcePort, obj::setSourcePort);
    sink.intProperty("endPort", obj::getEndPort, obj::setEndPort);
    sink.intProperty("destPort", obj::getDestPort, obj::setDestPort);
    sink.property("destHost", String.class, obj::getDestHost, obj::setDestHost);
    sink.property("sourceAddress", String.class, obj::getSourceAddress, obj::setSourceAddress);
    sink.property("type", String.class, obj::getType, obj::setType);
    sink.booleanProperty("enabled", obj::isEnabled, obj::setEnabled);
  }

}
