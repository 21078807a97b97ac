/*
 * Pairs a file descriptor proto with the schema source it came from.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors.FileDescriptor;

final class FileEntry {
    public final SchemaSource descriptorSet;
    public final FileDescriptorProto proto;

    /**
     * Not set by the constructor, so it is null until assigned.
     */
    public FileDescriptor descriptor;

    FileEntry(SchemaSource descriptorSet, FileDescriptorProto proto) {
        this.descriptorSet = descriptorSet;
        this.proto = proto;
    }
}
