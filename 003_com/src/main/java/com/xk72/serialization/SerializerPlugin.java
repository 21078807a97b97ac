package com.xk72.serialization;

import java.util.ServiceLoader;

/**
 * This interface can be implemented by a service provider. The provider must be
 * specified in a file named
 * "META-INF/services/com.xk72.serialization.SerializerPlugin".
 */
public interface SerializerPlugin {
    /**
     * Register this plugin's serializers.
     *
     * @param registry the registry to update
     */
    void register(SerializerRegistry registry);

    /**
     * Create an instance for each configured {@link SerializerPlugin} service
     * and register its serializers.
     *
     * @param registry the registry to receive the full set of serializers
     */
    static void registerAll(SerializerRegistry registry) {
        ServiceLoader<SerializerPlugin> loader = ServiceLoader.load(SerializerPlugin.class);
        loader.forEach(p -> p.register(registry));
    }
}
