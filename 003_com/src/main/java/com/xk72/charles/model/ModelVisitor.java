/*
 * Empty interface passed to accept, which the shown subclasses all ignore.
 */
package com.xk72.charles.model;

@Deprecated
public interface 
ModelVisitor
{
}
