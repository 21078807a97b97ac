/*
 * Type serializer that maps ReverseProxiesConfiguration to the "reverseProxies" tag. It stores the
 * active flag and the list of proxies, with each entry handled by a fresh
 * ReverseProxySerialization. getType ties the class to this serializer, and createInstance
 * provides the empty configuration the setters fill.
 */
package com.solsavo.tools;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class ReverseProxiesSerialization implements TypeSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "reverseProxies";
  }

  @Override
  @NonNull
  public final Class<@NonNull ReverseProxiesConfiguration> getType() {
    return ReverseProxiesConfiguration.class;
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    ReverseProxiesConfiguration configuration = (ReverseProxiesConfiguration) object;
    node.boolProperty("active", configuration::isActive, configuration::setActive);
    // setReverseProxies throws on null, so reading must supply a non-null list.
    node.listProperty(
        "reverseProxies",
        ReverseProxySerialization::new,
        configuration::getReverseProxies,
        configuration::setReverseProxies);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new ReverseProxiesConfiguration();
  }
}
