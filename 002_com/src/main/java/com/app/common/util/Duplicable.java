package com.app.common.util;

/**
 * Object that exposes a public {@code clone()} method.
 */
public interface Duplicable extends Cloneable {

    //~ Methods ========================================================================================================

    /**
     * Duplicate this object.
     *
     * @return the copy
     */
    public Object clone();
}
