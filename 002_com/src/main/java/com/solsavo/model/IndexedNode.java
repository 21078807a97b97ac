/*
 * Abstract model node that exposes an integer position through getIndex.
 */
package com.solsavo.model;

public abstract class IndexedNode extends ModelNode2 {

    public abstract int getIndex();

}
