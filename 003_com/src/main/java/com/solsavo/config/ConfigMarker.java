/*
 * An empty marker interface with no methods to implement.
 */
package com.solsavo.config;

public interface ConfigMarker {
    
}
