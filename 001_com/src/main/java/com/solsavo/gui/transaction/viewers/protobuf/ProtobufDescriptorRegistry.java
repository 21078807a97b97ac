/*
 * Keeps a descriptor pool in step with the descriptor files stored in the application
 * configuration. Construction registers a listener for the protobufConfiguration property and then
 * loads each stored file into the pool. configEntries maps each loaded DescriptorSet back to the
 * configuration entry it came from. Adding a set stores its bytes as a new entry, and removing one
 * deletes the mapped entry, so pool and stored list change together.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProtobufConfiguration;
import com.solsavo.config.ProtobufDescriptorFile;
import com.xk72.protobuf.DescriptorPoolHolder;
import com.xk72.protobuf.DescriptorSet;
import com.xk72.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an extension of the standard DescriptorPoolHolder that also persists in and recovers from the Charles
 * saved configuration.
 */
public final class ProtobufDescriptorRegistry extends DescriptorPoolHolder {
    /**
     * Lets removeDescriptorSet find the exact configuration entry for a set; reset clears it
     * together with the pool.
     */
    private final Map<DescriptorSet, ProtobufDescriptorFile> configEntries = new HashMap<DescriptorSet, ProtobufDescriptorFile>();
    
    ProtobufDescriptorRegistry() {
        CharlesContext.getInstance().getConfiguration().addPropertyChangeListener("protobufConfiguration", new ModelChangeListener(this));
        createPool();
    }
    
    final void createPool() {
        final ProtobufConfiguration protobufConfig = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        if (protobufConfig.getDescriptors() != null) {
            for (ProtobufDescriptorFile configEntry : protobufConfig.getDescriptors()) {
                try {
                    // Calls the superclass version directly so loading does not append the entry
                    // to the configuration again; an entry that fails to load is skipped and stays
                    // unmapped.
                    final DescriptorSet descriptorSet = super.addDescriptorSet(configEntry.getName(), new ByteArrayInputStream(configEntry.getDescriptor()));
                    configEntries.put(descriptorSet, configEntry);
                } catch (Exception e) {
                    // Skip invalid entries
                }
            }
        }
    }

    @Override
    public final void reset() {
        configEntries.clear();
        super.reset();
    }
    
    @Override
    public final synchronized DescriptorSet addDescriptorSet(final String name, final InputStream descriptorSetStream) {
        // The stream is buffered because its bytes are used twice: once parsed by the pool and
        // once stored in the new configuration entry.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(descriptorSetStream, out);
        final byte[] bytes = out.toByteArray();
        final DescriptorSet descriptorSet = super.addDescriptorSet(name, new ByteArrayInputStream(bytes));
        final ProtobufConfiguration protobufConfig = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        final ProtobufDescriptorFile newEntry = new ProtobufDescriptorFile(name, bytes);
        configEntries.put(descriptorSet, newEntry);
        protobufConfig.getDescriptors().add(newEntry);
        return descriptorSet;
    }
    
    @Override
    public final synchronized void removeDescriptorSet(final DescriptorSet descriptorSet) {
        // The pool removal happens before the configuration check, so if the mapped entry is not
        // in the stored list the exception comes after the set has already left the pool.
        super.removeDescriptorSet(descriptorSet);
        final ProtobufDescriptorFile removedEntry = configEntries.remove(descriptorSet);
        final ProtobufConfiguration protobufConfig = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        if (!protobufConfig.getDescriptors().remove(removedEntry)) {
            throw new IllegalStateException("Could not find descriptor in configuration to remove");
        }
    }
}
