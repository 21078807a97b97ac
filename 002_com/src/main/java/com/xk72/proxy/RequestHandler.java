/*
 * Serves one client session; may fail with ProxyException or IOException.
 */
package com.xk72.proxy;

import java.io.IOException;

public interface RequestHandler {

  void handle(ClientSession client) throws ProxyException, IOException;

}
