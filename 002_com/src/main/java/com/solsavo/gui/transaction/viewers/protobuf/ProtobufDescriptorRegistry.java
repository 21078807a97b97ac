/*
 * Keeps the descriptor sets loaded in the base registry in step with the descriptor files stored
 * in the Protobuf configuration. The constructor registers a listener for "protobufConfiguration"
 * changes and then loads every stored file. Loading a new descriptor registers it with the base
 * class and also appends it to the configuration, and removing one undoes both. The descriptors
 * map links each loaded set to its stored file so that removal can find the matching configuration
 * entry.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.config.DescriptorFile;
import com.solsavo.config.ProtobufConfiguration;
import com.xk72.protobuf.DescriptorRegistry;
import com.xk72.protobuf.DescriptorSet;
import com.xk72.util.FileUtil;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufDescriptorRegistry extends DescriptorRegistry {
  /**
   * Maps each loaded DescriptorSet to the DescriptorFile it came from, so removeDescriptor can
   * delete that exact file from the configuration.
   */
  private final Map<DescriptorSet, DescriptorFile> descriptors = new HashMap<>();

  ProtobufDescriptorRegistry() {
    PropertyChangeListener listener = new OwnerRefreshListener(this);
    CharlesContext.getInstance().getConfiguration().addPropertyChangeListener("protobufConfiguration", listener);

    // Runs after the listener is attached, so every descriptor file already stored in the
    // configuration is loaded at construction.
    reloadDescriptors();
  }

  final void reloadDescriptors() {
    ProtobufConfiguration config = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
    if (config.getDescriptorFiles() != null) {
      for (DescriptorFile file : config.getDescriptorFiles()) {
        try {
          // Calls the base loader directly, because the overridden loadDescriptor would append the
          // file to the configuration again and duplicate every stored entry.
          DescriptorSet descriptor = super.loadDescriptor(file.getName(), new ByteArrayInputStream(file.getDescriptor()));
          descriptors.put(descriptor, file);
        } catch (Exception ignored) {
        }
      }
    }
  }

  @Override
  public final void clear() {
    // Only the in-memory state is cleared; the configuration's descriptor file list is left
    // unchanged.
    descriptors.clear();
    super.clear();
  }

  @Override
  public final synchronized DescriptorSet loadDescriptor(String name, InputStream inputStream) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The stream is copied into a byte array because the same bytes are both parsed and stored in
    // the new DescriptorFile.
    FileUtil.copy(inputStream, out);

    byte[] descriptor = out.toByteArray();
    DescriptorSet context = super.loadDescriptor(name, new ByteArrayInputStream(descriptor));
    ProtobufConfiguration config = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
    DescriptorFile file = new DescriptorFile(name, descriptor);
    descriptors.put(context, file);

    config.getDescriptorFiles().add(file);

    return context;
  }

  @Override
  public final synchronized void removeDescriptor(DescriptorSet descriptor) {
    super.removeDescriptor(descriptor);

    DescriptorFile file = descriptors.remove(descriptor);
    // If the set was never tracked in the map, the lookup gives null and the removal fails, so
    // this throws after the base registry has already dropped the set.
    if (!CharlesContext.getInstance().getConfiguration().getProtobufConfiguration().getDescriptorFiles().remove(file)) {
      throw new IllegalStateException("Could not find descriptor in configuration to remove");
    }
  }
}
