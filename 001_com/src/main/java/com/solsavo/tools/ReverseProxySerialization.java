/*
 * Binds one ReverseProxy to the "reverseProxy" tag. Its ports and host are stored with
 * source/destination names, the source address is stored as a string, and the redirect-rewrite,
 * preserve-host-header and enabled switches are booleans. createInstance gives the blank proxy
 * that the setters fill when reading.
 */
package com.solsavo.tools;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ReverseProxySerialization implements TagSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "reverseProxy";
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    ReverseProxy reverseProxy = (ReverseProxy) object;
    // Naming differs from the getters: localPort is saved as sourcePort and port as destPort.
    node.intProperty("sourcePort", reverseProxy::getLocalPort, reverseProxy::setLocalPort);
    node.intProperty("destPort", reverseProxy::getPort, reverseProxy::setPort);
    // host is saved as destHost.
    node.property(
        "destHost", String.class, reverseProxy::getHost, reverseProxy::setHost);
    node.property(
        "sourceAddress", String.class, reverseProxy::getSourceAddress, reverseProxy::setSourceAddress);
    node.boolProperty(
        "rewriteRedirects", reverseProxy::isRewriteRedirects, reverseProxy::setRewriteRedirects);
    node.boolProperty(
        "preserveHostHeader", reverseProxy::isPreserveHostHeader, reverseProxy::setPreserveHostHeader);
    node.boolProperty("enabled", reverseProxy::isEnabled, reverseProxy::setEnabled);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new ReverseProxy();
  }
}
