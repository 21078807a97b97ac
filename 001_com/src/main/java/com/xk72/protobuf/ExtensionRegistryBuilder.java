/*
 * Collects protobuf extension fields into an ExtensionRegistry while recording, per containing
 * message type, which field numbers were added. A builder starts mutable, and toImmutable freezes
 * it into a second builder with an unmodifiable registry and, per message type, a read-only list
 * of extension info in ascending field-number order. Adding works only in the mutable state and
 * getExtensions only in the frozen state; each throws IllegalStateException otherwise.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistry.ExtensionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.Getter;

/**
 * Builder for extension registry. 
 */
public final class ExtensionRegistryBuilder
{
  @Getter private final ExtensionRegistry registry;
  /**
   * Exactly one of these two maps is non-null: mutableExtensions in the mutable state,
   * immutableExtensions in the frozen state.
   */
  private final Map<Descriptor, SortedSet<Integer>> mutableExtensions;
  private final Map<Descriptor, List<ExtensionInfo>> immutableExtensions;

  public ExtensionRegistryBuilder()
  {
    registry = ExtensionRegistry.newInstance();
    mutableExtensions = new HashMap<Descriptor, SortedSet<Integer>>();
    immutableExtensions = null;
  }

  private ExtensionRegistryBuilder(ExtensionRegistry registry, Map<Descriptor, List<ExtensionInfo>> extensions)
  {
    this.registry = registry;
    mutableExtensions = null;
    immutableExtensions = extensions;
  }

  public final ExtensionRegistryBuilder toImmutable()
  {
    if (immutableExtensions == null)
    {
      ExtensionRegistry unmodifiable = registry.getUnmodifiable();
      Map<Descriptor, List<ExtensionInfo>> m = new HashMap<Descriptor, List<ExtensionInfo>>();
      for (Map.Entry<Descriptor, SortedSet<Integer>> e : mutableExtensions.entrySet())
      {
        // the extensions end up in ascending field-number order
        List<ExtensionInfo> info = new ArrayList<ExtensionInfo>(e.getValue().size());
        // The numbers come from a TreeSet, so a recorded set of {7, 3} yields the info for field 3
        // and then for field 7.
        for (int i : e.getValue())
          info.add(unmodifiable.findImmutableExtensionByNumber(e.getKey(), i));
        m.put(e.getKey(), Collections.unmodifiableList(info));
      }
      return new ExtensionRegistryBuilder(unmodifiable, Collections.unmodifiableMap(m));
    }
    else
      return new ExtensionRegistryBuilder(registry, immutableExtensions);
  }

  public final void addExtension(FieldDescriptor xt)
  {
    // Recording runs first so that a frozen builder throws before the registry is touched.
    recordNumber(xt);
    registry.add(xt);
  }

  public final void addExtensionWithDefault(FieldDescriptor xt, DynamicMessage defaultInstance)
  {
    recordNumber(xt);
    registry.add(xt, defaultInstance);
  }

  private void recordNumber(FieldDescriptor xt)
  {
    if (mutableExtensions == null)
      throw new IllegalStateException("Cannot add field to immutable registry");

    SortedSet<Integer> m = mutableExtensions.get(xt.getContainingType());
    if (m == null)
    {
      m = new TreeSet<Integer>();
      mutableExtensions.put(xt.getContainingType(), m);
    }
    // A set ignores duplicates, so adding field number 5 twice keeps one entry.
    m.add(xt.getNumber());
  }

  public final List<ExtensionInfo> getExtensions(Descriptor message)
  {
    if (immutableExtensions == null)
      throw new IllegalStateException("Cannot retrieve extensions from non-immutable registry");

    List<ExtensionInfo> l = immutableExtensions.get(message);
    // Message types without extensions get an empty list rather than null.
    return l != null ? l : Collections.<ExtensionInfo> emptyList();
  }
}
