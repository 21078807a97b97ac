/*
 * Turns a space-separated string of URIs into schema sources by fetching each descriptor set
 * through a shared cache, then appends them after an existing pool's sources. The returned pool
 * carries a cached fetcher with the same refresh flag and time-to-live.
 */
package com.lanrolia.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.xk72.util.HttpConnector;
import com.xk72.util.ResourceCache;

import java.net.URI;

import lombok.Getter;
import lombok.SneakyThrows;

/**
 * Resolves URIs to DescriptorProtos.FileDescriptorSet.
 */
public final class DescriptorSetLoader {
    /**
     * Caches descriptor sets fetched from URIs.
     */
    @Getter
    final ResourceCache<DescriptorProtos.FileDescriptorSet, DescriptorValidationException> cache;

    private DescriptorPoolHolder registry;

    public DescriptorSetLoader(DescriptorPoolHolder registry) {
        // The parser receives this loader, so the cache and its parser are built together here.
        this.cache = new ResourceCache<>(new HttpConnector(), new DescriptorSetParser(this));
        this.registry = registry;
    }

    public DescriptorPool getPool() {
        return registry.getPool();
    }

    /**
     * A malformed URI surfaces as an unchecked URISyntaxException, because SneakyThrows lets the
     * checked exception escape.
     */
    @SneakyThrows
    public DescriptorPoolBase appendUris(DescriptorPoolBase pool, boolean neverUpdate, long ttl, String uris) {
        SchemaSource[] sources = pool.getSources();

        // Space-separated list of URIs
        String[] parts = uris.trim().split(" +");
        // Splitting on runs of spaces means two adjacent spaces yield no empty part.
        final URI[] sourceUris = new URI[parts.length];
        for (int i = 0; i < sourceUris.length; i++) {
            sourceUris[i] = new URI(parts[i].trim());
        }

        // Existing sources come first in their order; for a pool of two sources and uris "a b",
        // the fetched sets fill indices 2 and 3.
        SchemaSource[] allSources = new SchemaSource[sources.length + sourceUris.length];
        System.arraycopy(sources, 0, allSources, 0, sources.length);

        for (int i = 0; i < sourceUris.length; i++) {
            allSources[sources.length + i] =
                    new SchemaSource(cache.fetch(sourceUris[i], neverUpdate, ttl), sourceUris[i]);
        }

        return new DescriptorPoolBase(new CachedUriFetcher(this, neverUpdate, ttl), allSources);
    }
}
