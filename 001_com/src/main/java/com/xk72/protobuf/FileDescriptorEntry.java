package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors.FileDescriptor;

/**
 * A file descriptor from a descriptor set, together with its resolved form once built.
 */
final class FileDescriptorEntry
{
  public final DescriptorSetSource descriptorSource;
  
  public final FileDescriptorProto proto;
  
  /**
   * Stays null until the proto is built into a FileDescriptor, and it is the only non-final field.
   */
  public FileDescriptor resolved;

  FileDescriptorEntry(DescriptorSetSource descriptorSource, FileDescriptorProto proto)
  {
    this.descriptorSource = descriptorSource;
    this.proto = proto;
  }
}
