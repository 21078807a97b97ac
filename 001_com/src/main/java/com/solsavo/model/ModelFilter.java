/*
 * Predicate deciding whether a ModelNode2 passes; nodes given must be non-null.
 */
package com.solsavo.model;

import org.eclipse.jdt.annotation.NonNull;

public interface ModelFilter {

    boolean accepts(@NonNull ModelNode2 node);

}
