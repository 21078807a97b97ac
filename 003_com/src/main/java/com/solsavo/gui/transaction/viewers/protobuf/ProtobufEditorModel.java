/*
 * Keeps the descriptor pool in step with the protobuf descriptors stored in the program
 * configuration. Saved descriptors are loaded at construction, after a listener is registered for
 * changes to that configuration property. Adding a set records its bytes in both the pool and the
 * configuration. Removing a set drops it from both.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.config.DescriptorFile;
import com.solsavo.config.ProtobufConfiguration;
import com.lanrolia.protobuf.DescriptorPoolHolder;
import com.lanrolia.protobuf.SchemaSource;
import com.xk72.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The configs map links each pool entry to its configuration record, so removeDescriptorSet can
 * find the record to delete.
 */
public final class ProtobufEditorModel extends DescriptorPoolHolder {

    /**
     * maps between {@link SchemaSource} references and file
     * descriptors in the program configuration
     */
    private final Map<SchemaSource, DescriptorFile> configs = new HashMap<>();

    ProtobufEditorModel() {
        CharlesContext.getInstance().getConfiguration().addPropertyChangeListener("protobufConfiguration", new ModelRefreshListener(this));
        createPool();
    }

    /**
     * load the descriptors saved in the program configuration
     */
    final void createPool() {
        final ProtobufConfiguration pc = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        if (pc.getDescriptors() != null) {
            for (final DescriptorFile descriptor : pc.getDescriptors()) {
                try {
                    final ByteArrayInputStream input = new ByteArrayInputStream(descriptor.getDescriptor());
                    // Calls the superclass method directly, because the override would append a
                    // second copy of the entry to the configuration.
                    final SchemaSource schemaSource = super.addDescriptorSet(descriptor.getName(), input);
                    configs.put(schemaSource, descriptor);
                } catch (Exception ignored) {
                    // descriptors that fail to load are skipped
                }
            }
        }
    }

    @Override
    public final synchronized void reset() {
        configs.clear();
        super.reset();
    }

    @Override
    public final synchronized SchemaSource addDescriptorSet(final String name, final InputStream descriptorBytes) throws IOException {
        // The stream is buffered once so the same bytes can be parsed into the pool and also
        // stored in the configuration.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        FileUtil.copy(descriptorBytes, buffer);
        final byte[] data = buffer.toByteArray();
        final ByteArrayInputStream input0 = new ByteArrayInputStream(data);

        final SchemaSource schemaSource = super.addDescriptorSet(name, input0);

        final ProtobufConfiguration pc = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        final DescriptorFile df = new DescriptorFile(name, data);
        configs.put(schemaSource, df);
        pc.getDescriptors().add(df);
        return schemaSource;
    }

    @Override
    public final synchronized void removeDescriptorSet(final SchemaSource source) {
        // The set leaves the pool before the configuration is checked, so the exception below
        // comes after the pool has already changed.
        super.removeDescriptorSet(source);

        final DescriptorFile removed = configs.remove(source);
        if (!CharlesContext.getInstance().getConfiguration().getProtobufConfiguration().getDescriptors().remove(removed)) {
            throw new IllegalStateException("Could not find descriptor in configuration to remove");
        }
    }
}
