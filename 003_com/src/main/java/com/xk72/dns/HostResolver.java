/*
 * Lookup contract: resolveAll gives all addresses for a host, resolve gives one, and both throw
 * UnknownHostException on failure.
 */
package com.xk72.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface HostResolver {
	InetAddress[] resolveAll(String host) throws UnknownHostException;

	InetAddress resolve(String host) throws UnknownHostException;
}
