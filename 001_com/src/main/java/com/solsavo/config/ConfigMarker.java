/*
 * Empty marker interface; it declares no methods to implement.
 */
package com.solsavo.config;

public interface ConfigMarker {
}
