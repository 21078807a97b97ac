/*
 * Predicate that decides whether a given non-null model node is accepted.
 */
package com.solsavo.model;

import org.eclipse.jdt.annotation.NonNull;

public interface NodeFilter {

    boolean matches(@NonNull ModelNode2 node);

}
