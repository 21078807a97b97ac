package com.xk72.common.util;

/**
 * A Cloneable whose clone() is public.
 * @see Cloneable
 */
public interface Duplicable extends Cloneable {
    /**
     * Public redeclaration of Object's protected clone, so holders of this interface can copy.
     */
    public Object clone();
}
