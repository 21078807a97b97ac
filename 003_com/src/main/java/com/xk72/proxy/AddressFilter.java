/*
 * Declares one check that decides whether a given network address is accepted.
 */
package com.xk72.proxy;

import java.net.InetAddress;

public interface AddressFilter {

	public abstract boolean accepts(InetAddress addr);
}
