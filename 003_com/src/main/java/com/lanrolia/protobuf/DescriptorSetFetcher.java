package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;

/**
 * Implemented by a direct URL reader and by a cache-backed fetcher.
 */
public interface DescriptorSetFetcher {
    /**
     * Retrieves descriptor set from specified URI.
     */
    DescriptorProtos.FileDescriptorSet fetch(URI sourceUri);
}
