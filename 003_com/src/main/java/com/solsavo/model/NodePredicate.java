/*
 * Tests a model node against a condition; the node passed in must be non-null.
 */
package com.solsavo.model;

import org.eclipse.jdt.annotation.NonNull;

public interface NodePredicate {

    boolean matches(@NonNull ModelNode2 node);

}
