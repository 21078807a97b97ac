/*
 * Function type that maps a collection of E to a collection of type C.
 */
package com.xk72.serialization;

import java.util.Collection;
import java.util.function.Function;

@FunctionalInterface
public interface CollectionFactory<E, C extends Collection<E>> extends Function<Collection<E>, C> {
}
