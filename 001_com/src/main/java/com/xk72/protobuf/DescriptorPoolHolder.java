/*
 * Keeps the current DescriptorPool and replaces it with a newly built pool on every change, so
 * readers of the volatile field see either the old pool or the new one. Adding and removing
 * descriptor sets copy the current source array, edit the copy and build a new pool from it. Both
 * edits are synchronized so that two concurrent edits cannot each start from the same old array
 * and lose the other's change. reset goes back to a pool of the default sources.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.io.IOException;
import java.io.InputStream;

public class DescriptorPoolHolder
{
  /*
   * The pool is replaced as a whole on every change.
   * Updates are kept distinct by synchronization.
   */
  private volatile DescriptorPool pool = createPool();

  public void reset()
  {
    pool = createPool();
  }

  private static DescriptorPool createPool()
  {
    try
    {
      return new DescriptorPool(ProtobufMessageSource.defaultSources());
    }
    catch (Exception e)
    {
      // Failures are rethrown unchecked because createPool also runs as a field initializer, which
      // cannot throw checked exceptions.
      throw new IllegalStateException(e);
    }
  }

  public final DescriptorPool getPool()
  {
    return pool;
  }

  public synchronized DescriptorSetSource addDescriptorSet(String filename, InputStream descriptorStream) throws IOException
  {
    DescriptorSetSource ds = new DescriptorSetSource(DescriptorProtos.FileDescriptorSet.parseFrom(descriptorStream), filename);
    DescriptorSetSource[] sources = pool.getSources();
    DescriptorSetSource[] newSources = new DescriptorSetSource[sources.length + 1];
    System.arraycopy(sources, 0, newSources, 0, sources.length);
    newSources[sources.length] = ds;
    pool = new DescriptorPool(newSources);
    return ds;
  }

  public synchronized void removeDescriptorSet(DescriptorSetSource ds)
  {
    DescriptorSetSource[] sources = pool.getSources();
    // The copy is one slot shorter; if ds is absent, the loop fills every slot and throws on the
    // next one, so 3 sources with no match throw on the third.
    DescriptorSetSource[] newSources = new DescriptorSetSource[sources.length - 1];
    int newi = 0;
    for (DescriptorSetSource d : sources)
      if (!d.equals(ds))
      {
        if (newi >= newSources.length)
          throw new IllegalStateException("Descriptor set was not found");
        newSources[newi++] = d;
      }
    pool = new DescriptorPool(newSources);
  }
}
