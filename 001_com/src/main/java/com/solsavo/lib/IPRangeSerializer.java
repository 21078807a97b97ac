/*
 * Registers IPRange under the tag "ipRange" and binds its address and mask as the int arrays "ip"
 * and "mask" through the Lombok accessors; createInstance supplies an empty range whose arrays the
 * binder then fills.
 */
package com.solsavo.lib;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class IPRangeSerializer implements TagSerializer<IPRange> {

  @Override
  public final @NonNull String getTagName() {
    return "ipRange";
  }

  @Override
  public final void configure(@NonNull PropertyBinder serializationNode, @NonNull String s, @NonNull IPRange ipRange, @NonNull SerializationContext context) {
    serializationNode.bindIntArray("ip", ipRange::getAddress, ipRange::setAddress);
    serializationNode.bindIntArray("mask", ipRange::getMask, ipRange::setMask);
  }

  @Override
  public final @NonNull IPRange createInstance() {
    return new IPRange();
  }
}
