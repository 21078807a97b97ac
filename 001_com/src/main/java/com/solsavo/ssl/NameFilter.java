/*
 * Single-method predicate deciding whether a given name is accepted.
 */
package com.solsavo.ssl;

public interface NameFilter {
    boolean accept(String name);
}
