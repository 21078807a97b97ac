/*
 * Maps a DnsSpoofRule to and from the "dnsSpoof" tag. Its name, address and enabled flag are bound
 * through getter and setter pairs, and createInstance supplies the fresh rule that those setters
 * can fill.
 */
package com.solsavo.tools;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class DnsSpoofSerialization implements TagSerializer {
  @Override
  @NonNull
  public final String getTagName() {
    return "dnsSpoof";
  }

  @Override
  public final void configure(
      @NonNull SerializationNode node,
      @NonNull String tag,
      @NonNull Object object,
      @NonNull SerializationContext context) {
    DnsSpoofRule rule = (DnsSpoofRule) object;
    // Name and address are stored as strings, enabled as a boolean.
    node.property("name", String.class, rule::getName, rule::setName);
    node.property(
        "address", String.class, rule::getAddress, rule::setAddress);
    node.boolProperty("enabled", rule::isEnabled, rule::setEnabled);
  }

  @Override
  @NonNull
  public final Object createInstance() {
    return new DnsSpoofRule();
  }
}
