/*
 * Reads a binary FileDescriptorSet from an input stream; the factory uses it as the parsing step
 * of its resource cache.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.xk72.util.StreamParser;

import java.io.IOException;
import java.io.InputStream;

final class DescriptorSetParser implements StreamParser
{
  private DescriptorPoolFactory owner;

  DescriptorSetParser(DescriptorPoolFactory owner)
  {
    this.owner = owner;
  }

  @Override
  public final Object parse(InputStream is) throws IOException
  {
    return DescriptorProtos.FileDescriptorSet.parseFrom(is);
  }
}
