/*
 * Implemented by values that stand for another AMFReferable.
 */
package com.elnera;

public interface ReferenceHolder {
    public AMFReferable getReference();
}
