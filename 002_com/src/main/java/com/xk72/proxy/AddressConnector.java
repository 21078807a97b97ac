/*
 * Callback, usable as a lambda, that opens a ProxySocket to a resolved address.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

@FunctionalInterface
public interface AddressConnector {
  ProxySocket connect(InetAddress address) throws IOException;
}
