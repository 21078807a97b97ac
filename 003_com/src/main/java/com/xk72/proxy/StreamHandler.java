/*
 * Handles one endpoint and may fail with a proxy or I/O exception.
 */
package com.xk72.proxy;

import java.io.IOException;

public interface StreamHandler {
	public void handle(Endpoint s) throws ProxyException, IOException;
}
