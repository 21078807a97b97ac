package com.lanrolia.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.Getter;

/**
 * Indexes extensions on messages. An index instance is either mutable (see no-arg
 * constructor) or immutable (see toImmutable method).
 */
public final class ExtensionIndex {
    /**
     * Holds extensions, providing capability for creating immutable "snapshots"
     * (see toImmutable method).
     */
    @Getter
    private final ExtensionRegistry registry;

    /**
     * Holds extension field numbers as they're added to registry (number look-ups
     * on fields aren't supported by ExtensionRegistry). Only relevant when instance
     * is mutable; used when creating immutable instances.
     */
    private final Map<Descriptor, SortedSet<Integer>> extensionNumbers;

    /**
     * An index of field extensions for use with a parser. Null if instance is mutable.
     */
    private final Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> immutableExtensions;

    /**
     * Mutable form: it records field numbers and has no snapshot map.
     */
    public ExtensionIndex() {
        this.registry = ExtensionRegistry.newInstance();
        this.extensionNumbers = new HashMap<>();
        this.immutableExtensions = null;
    }

    /**
     * Only toImmutable builds instances through this constructor.
     */
    private ExtensionIndex(
            ExtensionRegistry registry,
            Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> immutableExtensions) {
        this.registry = registry;
        this.extensionNumbers = null;
        this.immutableExtensions = immutableExtensions;
    }

    /**
     * Takes an immutable "snapshot" of extensions currently added to this index.
     */
    public ExtensionIndex toImmutable() {
        if (immutableExtensions == null) {
            // Mutable index; build the snapshot from the recorded field numbers
            ExtensionRegistry immutableRegistry = registry.getUnmodifiable();
            Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> extensions = new HashMap<>();

            for (Map.Entry<Descriptor, SortedSet<Integer>> entry : extensionNumbers.entrySet()) {
                List<ExtensionRegistry.ExtensionInfo> descriptorExtensions =
                        new ArrayList<>(entry.getValue().size());
                // TreeSet iterates in ascending order, so each list is ordered by field number.
                for (final Integer integer : entry.getValue()) {
                    descriptorExtensions.add(immutableRegistry
                            .findImmutableExtensionByNumber(entry.getKey(), integer));
                }
                extensions.put(entry.getKey(), Collections.unmodifiableList(descriptorExtensions));
            }

            // The lists are built now, so fields added to this index later never show up in this
            // snapshot's getExtensions.
            return new ExtensionIndex(immutableRegistry, Collections.unmodifiableMap(extensions));
        } else {
            // Already immutable; share the registry and the extension map
            return new ExtensionIndex(registry, immutableExtensions);
        }
    }

    public void add(FieldDescriptor field) {
        // The number is recorded first, so on an immutable index the exception fires before the
        // registry is touched.
        recordNumber(field);
        registry.add(field);
    }

    public void add(FieldDescriptor field, DynamicMessage defaultInstance) {
        recordNumber(field);
        registry.add(field, defaultInstance);
    }

    /**
     * Throws for immutable instances, which have no number map. A duplicate number for one type
     * collapses in the TreeSet.
     */
    private void recordNumber(FieldDescriptor field) {
        if (extensionNumbers == null) {
            throw new IllegalStateException("Cannot add field to immutable registry");
        }
        SortedSet<Integer> fieldNumbers = extensionNumbers.get(field.getContainingType());
        if (fieldNumbers == null) {
            fieldNumbers = new TreeSet<>();
            extensionNumbers.put(field.getContainingType(), fieldNumbers);
        }
        fieldNumbers.add(field.getNumber());
    }

    /**
     * Retrieves list of extensions registered for the message type. This method only
     * works with immutable instances.
     */
    public List<ExtensionRegistry.ExtensionInfo> getExtensions(Descriptor message) {
        if (immutableExtensions == null) {
            throw new IllegalStateException("Cannot retrieve extensions from non-immutable registry");
        }

        List<ExtensionRegistry.ExtensionInfo> extensions = immutableExtensions.get(message);
        // A type with no registered extensions gets an empty list, never null.
        return extensions == null ? Collections.emptyList() : extensions;
    }
}
