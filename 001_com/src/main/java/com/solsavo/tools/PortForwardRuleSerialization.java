/*
 * Binds one HostPortSpec forwarding rule to the "forwardPort" tag. The source port, optional end
 * port and destination port are ints. The destination host, source address and protocol are
 * strings, and enabled is a boolean.
 */
package com.solsavo.tools;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class PortForwardRuleSerialization implements TagSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "forwardPort";
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    HostPortSpec rule = (HostPortSpec) object;
    // The rule's own port is stored under the name sourcePort.
    node.intProperty("sourcePort", rule::getPort, rule::setPort);
    node.intProperty("endPort", rule::getEndPort, rule::setEndPort);
    node.intProperty("destPort", rule::getDestPort, rule::setDestPort);
    node.property(
        "destHost", String.class, rule::getDestHost, rule::setDestHost);
    node.property(
        "sourceAddress", String.class, rule::getSourceAddress, rule::setSourceAddress);
    // Protocol is stored as "type". PortForwardingServerStarter treats null or "TCP" as TCP and
    // "UDP" as UDP.
    node.property("type", String.class, rule::getProtocol, rule::setProtocol);
    node.boolProperty("enabled", rule::isEnabled, rule::setEnabled);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new HostPortSpec();
  }
}
