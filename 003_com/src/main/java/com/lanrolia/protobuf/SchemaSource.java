/*
 * Holds a FileDescriptorSet together with where it came from, given either as a name or as a URI.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;

public class SchemaSource {
    public final DescriptorProtos.FileDescriptorSet descriptorSet;
    public final String sourceName;
    public final URI sourceUri;

    /**
     * The delegated constructor checks descriptorSet first, so a null set is reported before a
     * null name; sourceUri is always null here.
     */
    public SchemaSource(DescriptorProtos.FileDescriptorSet descriptorSet, String sourceName) {
        this(descriptorSet, sourceName, null);
        if (sourceName == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Mirrors the name constructor, but leaves sourceName null and requires a non-null URI.
     */
    public SchemaSource(DescriptorProtos.FileDescriptorSet descriptorSet, URI sourceUri) {
        this(descriptorSet, null, sourceUri);
        if (sourceUri == null) {
            throw new NullPointerException();
        }
    }

    private SchemaSource(DescriptorProtos.FileDescriptorSet descriptorSet, String sourceName, URI sourceUri) {
        if (descriptorSet == null) {
            throw new NullPointerException();
        }
        this.descriptorSet = descriptorSet;
        this.sourceName = sourceName;
        this.sourceUri = sourceUri;
    }
}
