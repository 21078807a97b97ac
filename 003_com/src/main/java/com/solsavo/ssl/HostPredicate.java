/*
 * Single-method test that decides whether a host name is accepted.
 */
package com.solsavo.ssl;

@FunctionalInterface
public interface HostPredicate {

	boolean accept(String host);

}
