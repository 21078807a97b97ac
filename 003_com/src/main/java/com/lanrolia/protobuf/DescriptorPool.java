package com.lanrolia.protobuf;

import com.xk72.protobuf.NoSuchMessageTypeException;

/**
 * Resolves symbols to descriptors. {@link DescriptorPool} can be composed of multiple
 * {@link com.google.protobuf.DescriptorProtos.FileDescriptorSet} instances.
 */
public final class DescriptorPool extends DescriptorPoolBase {
    public DescriptorPool(SchemaSource... schemaSources) {
        // Passes no fetcher, unlike the pools that appendUris builds with a CachedUriFetcher.
        super(null, schemaSources);
    }

    @Override
    public DynamicMessageType findMessageType(String messageName) {
        // A null name maps to the Unknown placeholder instead of a lookup.
        if (messageName == null) {
            return unknownMessageType();
        } else {
            return super.findMessageType(messageName);
        }
    }

    /**
     * Returns the type with the "{@code Unknown}" descriptor, used when no message
     * name is given.
     */
    private NestedMessageRewriter unknownMessageType() {
        try {
            // The checked exception is wrapped, so if the sources lack Unknown, every null-name
            // lookup fails unchecked.
            return new NestedMessageRewriter(this, findRequiredMessageType("Unknown"), getExtensionIndex());
        } catch (NoSuchMessageTypeException e) {
            throw new RuntimeException(e);
        }
    }
}
