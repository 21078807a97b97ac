/*
 * Type serializer that maps PortForwardingConfiguration to the "portForwarding" tag. It stores the
 * active flag and the list of rules, with each rule handled by a fresh
 * PortForwardRuleSerialization. getType ties the class to this serializer, and createInstance
 * gives an empty configuration for the setters to fill.
 */
package com.solsavo.tools;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class PortForwardingToolSerialization implements TypeSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "portForwarding";
  }

  @Override
  @NonNull
  public final Class<@NonNull PortForwardingConfiguration> getType() {
    return PortForwardingConfiguration.class;
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    PortForwardingConfiguration configuration = (PortForwardingConfiguration) object;
    node.boolProperty("active", configuration::getActive, configuration::setActive);
    // The whole list is read through getPortForwardings and replaced through setPortForwardings.
    node.listProperty(
        "portForwardings",
        PortForwardRuleSerialization::new,
        configuration::getPortForwardings,
        configuration::setPortForwardings);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new PortForwardingConfiguration();
  }
}
