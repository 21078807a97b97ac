package com.solsavo.config;

/**
 * Configuration classes contain properties that themselves have rich types. This interface is used to identify
 * these as such.
 */
public interface SerializableProperty {

}
