/*
 * An empty deprecated interface that declares no methods or constants.
 */
package com.xk72.charles.model;

@Deprecated
public interface DeprecatedMarker {

}
