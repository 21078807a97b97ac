package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;

/**
 * Source of a parsed FileDescriptorSet, identified either by a name or by a URI.
 * <p>
 * These objects are immutable.
 */
public class DescriptorSetSource
{
  public final DescriptorProtos.FileDescriptorSet set;
  public final String name;
  public final URI uri;

  /**
   * Creates a source identified by name.
   */
  public DescriptorSetSource(DescriptorProtos.FileDescriptorSet set, String name)
  {
    // The name check runs after delegation, so a null set is rejected first. Only one of name and
    // uri is ever set.
    this(set, name, null);
    if (name == null)
      throw new NullPointerException();
  }

  /**
   * Creates a source identified by URI.
   */
  public DescriptorSetSource(DescriptorProtos.FileDescriptorSet set, URI uri)
  {
    // The uri check likewise runs after the set check.
    this(set, null, uri);
    if (uri == null)
      throw new NullPointerException();
  }

  private DescriptorSetSource(DescriptorProtos.FileDescriptorSet set, String name, URI uri)
  {
    if (set == null)
      throw new NullPointerException();
    this.set = set;
    this.name = name;
    this.uri = uri;
  }
}
