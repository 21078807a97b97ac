/*
 * Builds protobuf file descriptors from a list of descriptor sets, then indexes their message
 * types and extensions for lookup. The constructor first collects each file proto by name, taking
 * sources in order. It then builds every collected file, building its imports depth-first and
 * caching the result on the file's entry. An import missing from the map and named by a URI can be
 * fetched and added during building. Message types, nested ones included, go into a map by full
 * name, and extensions go into an index that is frozen when the constructor ends.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.AnyProto;
import com.google.protobuf.ApiProto;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DurationProto;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.FieldMaskProto;
import com.google.protobuf.SourceContextProto;
import com.google.protobuf.StructProto;
import com.google.protobuf.TimestampProto;
import com.google.protobuf.TypeProto;
import com.google.protobuf.WrappersProto;
import com.xk72.protobuf.NoSuchMessageTypeException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the descriptors of a list of descriptor sets and looks message types up by name. Files
 * resolve their imports among all the sets; an import named by a URI is fetched with the fetcher,
 * when there is one.
 */
public class DescriptorPoolBase {
    private final DescriptorSetFetcher fetcher;
    private final SchemaSource[] sources;
    /**
     * Keyed by file name as imports spell it, in the order files were added: the sources first,
     * then any fetched sets.
     */
    private final Map<String, FileEntry> files = new LinkedHashMap<>();
    private final Map<String, Descriptor> messageTypes = new LinkedHashMap<>();
    private final ExtensionIndex extensionIndex;

    public DescriptorPoolBase(DescriptorSetFetcher fetcher, SchemaSource... sources) {
        this.fetcher = fetcher;
        // Cloned here and in getSources, so later changes to either array do not reach the pool.
        this.sources = sources.clone();
        for (SchemaSource source : this.sources) {
            addFiles(source);
        }
        final ExtensionIndex extensions = new ExtensionIndex();
        // Iterates a copy because building can fetch imports and add entries to files mid-loop,
        // which would break iteration over the live map; files added this way are built as imports
        // but not visited by this loop.
        for (FileEntry entry : new ArrayList<>(files.values())) {
            // A fresh list per top-level file holds the chain of files whose imports are being
            // built.
            final FileDescriptor file = build(entry, new ArrayList<>());
            for (Descriptor message : file.getMessageTypes()) {
                addMessageType(message, extensions);
            }
            for (FieldDescriptor extension : file.getExtensions()) {
                addExtension(extension, extensions);
            }
        }
        this.extensionIndex = extensions.toImmutable();
    }

    /**
     * The well-known types, and the empty message "Unknown" that holds any message as unknown
     * fields.
     */
    public static SchemaSource[] defaultSources() {
        final DescriptorProtos.FileDescriptorSet.Builder set = DescriptorProtos.FileDescriptorSet.newBuilder();
        for (FileDescriptor file : new FileDescriptor[] { AnyProto.getDescriptor(), ApiProto.getDescriptor(),
                DescriptorProtos.getDescriptor(), DurationProto.getDescriptor(), EmptyProto.getDescriptor(),
                FieldMaskProto.getDescriptor(), SourceContextProto.getDescriptor(), StructProto.getDescriptor(),
                TimestampProto.getDescriptor(), TypeProto.getDescriptor(), WrappersProto.getDescriptor() }) {
            set.addFile(file.toProto());
        }
        // This file declares no package, so the full name of the empty type is just "Unknown".
        set.addFile(FileDescriptorProto.newBuilder().setName("unknown.proto")
                .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName("Unknown")));
        return new SchemaSource[] { new SchemaSource(set.build(), "default") };
    }

    private void addFiles(SchemaSource source) {
        for (FileDescriptorProto proto : source.descriptorSet.getFileList()) {
            // the first set that holds a file wins
            files.putIfAbsent(proto.getName(), new FileEntry(source, proto));
        }
    }

    /**
     * Returns the cached descriptor if the entry is already built. An import already on the
     * building chain is skipped, so for a cycle A imports B imports A, B is built without A.
     */
    private FileDescriptor build(FileEntry entry, List<String> building) {
        if (entry.descriptor != null) {
            return entry.descriptor;
        }
        building.add(entry.proto.getName());
        final List<FileDescriptor> dependencies = new ArrayList<>();
        for (String name : entry.proto.getDependencyList()) {
            FileEntry dependency = files.get(name);
            if (dependency == null && fetcher != null && name.contains("://")) {
                // The URI serves both as the fetch target and as the source label; the lookup is
                // repeated because the fetched set may still lack a file of that name.
                addFiles(new SchemaSource(fetcher.fetch(URI.create(name)), URI.create(name)));
                dependency = files.get(name);
            }
            // a missing or circular import leaves its types unresolved
            if (dependency != null && !building.contains(name)) {
                dependencies.add(build(dependency, building));
            }
        }
        // Removed before buildFrom, since the chain only marks files whose imports are still being
        // gathered.
        building.remove(entry.proto.getName());
        try {
            // The third argument, true, allows unknown dependencies, so a skipped or missing
            // import does not fail the build.
            entry.descriptor = FileDescriptor.buildFrom(entry.proto, dependencies.toArray(new FileDescriptor[0]), true);
        } catch (DescriptorValidationException e) {
            throw new IllegalArgumentException("Invalid descriptor " + entry.proto.getName() + ": " + e.getMessage(), e);
        }
        return entry.descriptor;
    }

    private void addMessageType(Descriptor message, ExtensionIndex extensions) {
        // A full name already indexed from an earlier file keeps its first descriptor.
        messageTypes.putIfAbsent(message.getFullName(), message);
        for (Descriptor nested : message.getNestedTypes()) {
            addMessageType(nested, extensions);
        }
        for (FieldDescriptor extension : message.getExtensions()) {
            addExtension(extension, extensions);
        }
    }

    private static void addExtension(FieldDescriptor extension, ExtensionIndex extensions) {
        // Message-typed extensions are registered with a default instance of their message type.
        if (extension.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
            extensions.add(extension, DynamicMessage.getDefaultInstance(extension.getMessageType()));
        } else {
            extensions.add(extension);
        }
    }

    public final SchemaSource[] getSources() {
        return sources.clone();
    }

    public final ExtensionIndex getExtensionIndex() {
        return extensionIndex;
    }

    /**
     * Every message type of the pool, nested types included.
     */
    public final Collection<Descriptor> getDescriptors() {
        return Collections.unmodifiableCollection(messageTypes.values());
    }

    /**
     * The message type with the full name (a leading '.' is allowed), or else the only one with
     * that simple name.
     */
    public final Descriptor findRequiredMessageType(String name) throws NoSuchMessageTypeException {
        if (name != null) {
            final String fullName = name.startsWith(".") ? name.substring(1) : name;
            final Descriptor exact = messageTypes.get(fullName);
            if (exact != null) {
                return exact;
            }
            Descriptor found = null;
            // Simple-name fallback: with only a.Foo indexed, "Foo" returns it; with a.Foo and
            // b.Foo, the second match clears found and breaks, so the ambiguous name throws below.
            for (Descriptor d : messageTypes.values()) {
                if (d.getName().equals(fullName)) {
                    if (found != null) {
                        found = null;
                        break;
                    }
                    found = d;
                }
            }
            if (found != null) {
                return found;
            }
        }
        // Reached for a null name, no match, or an ambiguous simple name.
        throw new NoSuchMessageTypeException(name);
    }

    /**
     * The type of the named message; an unknown name throws IllegalArgumentException.
     */
    public DynamicMessageType findMessageType(String messageName) {
        try {
            return new DynamicMessageType(findRequiredMessageType(messageName), extensionIndex);
        } catch (NoSuchMessageTypeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * As findMessageType, but an unknown name throws NoSuchMessageTypeException. A null name gives
     * what findMessageType gives for it.
     */
    public final DynamicMessageType getMessageType(String messageName) throws NoSuchMessageTypeException {
        // A null name goes through findMessageType, which a subclass may override; if it throws,
        // its exception is replaced by NoSuchMessageTypeException.
        if (messageName == null) {
            try {
                return findMessageType(null);
            } catch (RuntimeException e) {
                throw new NoSuchMessageTypeException(null);
            }
        }
        return new DynamicMessageType(findRequiredMessageType(messageName), extensionIndex);
    }
}
