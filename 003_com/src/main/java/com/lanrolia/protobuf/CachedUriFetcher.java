/*
 * Fetches descriptor sets through the loader's cache, applying the neverUpdate flag and maximum
 * age fixed at construction to every fetch.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;
import java.util.Objects;

final class CachedUriFetcher implements DescriptorSetFetcher {
    private boolean neverUpdate;
    private long maxAgeMillis;
    private DescriptorSetLoader loader;

    CachedUriFetcher(DescriptorSetLoader loader, boolean neverUpdate, long maxAgeMillis) {
        this.neverUpdate = neverUpdate;
        this.maxAgeMillis = maxAgeMillis;
        this.loader = Objects.requireNonNull(loader);
    }

    @Override
    public DescriptorProtos.FileDescriptorSet fetch(URI sourceUri) {
        // The cache is read from the loader on each call rather than held here.
        return loader.getCache().fetch(sourceUri, neverUpdate, maxAgeMillis);
    }
}
