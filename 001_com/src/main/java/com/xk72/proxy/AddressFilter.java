/*
 * Single-method predicate deciding whether a given network address is allowed.
 */
package com.xk72.proxy;

import java.net.InetAddress;

public interface AddressFilter {
    boolean allowsAddress(InetAddress inetAddress);
}
