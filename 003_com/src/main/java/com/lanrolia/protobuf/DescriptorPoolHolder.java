/*
 * Holds the current descriptor pool and replaces it wholesale when descriptor sets are added,
 * removed or reset. Each change builds a new source array and a new pool from it, so a pool
 * already returned by getPool keeps its old sources. Writers synchronize on the holder, while
 * readers use the volatile field without locking.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorSet;

import java.io.IOException;
import java.io.InputStream;

public class DescriptorPoolHolder {
    private volatile DescriptorPool registry;

    public DescriptorPoolHolder() {
        registry = createRegistry();
    }

    public synchronized void reset() {
        registry = createRegistry();
    }

    private static DescriptorPool createRegistry() {
        try {
            return new DescriptorPool(DescriptorPoolBase.defaultSources());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public final DescriptorPool getPool() {
        return registry;
    }

    public synchronized SchemaSource addDescriptorSet(String uri, InputStream is) throws IOException {
        SchemaSource source = new SchemaSource(FileDescriptorSet.parseFrom(is), uri);
        SchemaSource[] sources = registry.getSources();

        // Appends the new source last, so with two existing sources it lands at index 2.
        SchemaSource[] newSources = new SchemaSource[sources.length + 1];
        System.arraycopy(sources, 0, newSources, 0, sources.length);
        newSources[sources.length] = source;
        this.registry = new DescriptorPool(newSources);

        return source;
    }

    public synchronized void removeDescriptorSet(SchemaSource schemaSource) {
        SchemaSource[] sources = registry.getSources();
        // Sized one shorter because the source is expected to be present; if it is absent, every
        // source is kept, the array fills and the check below throws.
        SchemaSource[] newSources = new SchemaSource[sources.length - 1];
        int index = 0;
        for (SchemaSource source : sources) {
            if (!source.equals(schemaSource)) {
                if (index >= newSources.length) {
                    throw new IllegalStateException("Descriptor set was not found");
                }
                newSources[index++] = source;
            }
        }
        this.registry = new DescriptorPool(newSources);
    }
}
