/*
 * Builds protobuf message sources by appending descriptor sets fetched from URIs to the source
 * list of an existing source. Descriptor sets are loaded through a resource cache that parses each
 * one with a DescriptorSetParser bound to this factory. The current pool itself comes from the
 * holder passed at construction.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.DescriptorValidationException;

import java.net.URI;

import com.xk72.util.ResourceCache;
import com.xk72.util.ResourceLoader;
import lombok.Getter;
import lombok.SneakyThrows;

public final class DescriptorPoolFactory
{
  @Getter
  final ResourceCache<FileDescriptorSet, DescriptorValidationException> cache;

  private DescriptorPoolHolder holder;

  public DescriptorPoolFactory(DescriptorPoolHolder holder)
  {
    this.cache = new ResourceCache<FileDescriptorSet, DescriptorValidationException>(new ResourceLoader(), new DescriptorSetParser(this));
    this.holder = holder;
  }

  public final DescriptorPool getPool()
  {
    return holder.getPool();
  }

  // newSources is a space-separated list of descriptor set URIs
  @SneakyThrows
  public final ProtobufMessageSource extendPool(ProtobufMessageSource pool, boolean canAuthenticate, long timeout, String newSources)
  {
    DescriptorSetSource[] existingSources = pool.getSources();
    // Splitting is on single spaces only, so "a b" gives two URIs.
    String[] parts = newSources.trim().split(" ");
    URI[] newUris = new URI[parts.length];
    for (int i = 0; i < newUris.length; i++)
      newUris[i] = new URI(parts[i].trim());
    // Existing sources keep their places and new ones follow in the listed order; for example, 2
    // existing sources and 3 URIs give 5 entries, with the new ones at indexes 2 to 4.
    DescriptorSetSource[] allSources = new DescriptorSetSource[existingSources.length + newUris.length];
    System.arraycopy(existingSources, 0, allSources, 0, existingSources.length);
    for (int i = 0; i < newUris.length; i++)
      allSources[existingSources.length + i] = new DescriptorSetSource(cache.get(newUris[i], canAuthenticate, timeout), newUris[i]);
    // The result is a plain ProtobufMessageSource, not a DescriptorPool, and its loader is bound
    // to the same flag and timeout.
    return new ProtobufMessageSource(new DescriptorSetLoader(this, canAuthenticate, timeout), allSources);
  }
}
