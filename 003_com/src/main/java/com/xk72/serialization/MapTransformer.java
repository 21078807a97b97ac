package com.xk72.serialization;

import java.util.Map;
import java.util.function.Function;

/**
 * A {@link Function} which creates a map from a given map, such as {@code HashMap::new}.
 */
@FunctionalInterface
public interface MapTransformer<K, V> extends Function<Map<K, V>, Map<K, V>> {
}
