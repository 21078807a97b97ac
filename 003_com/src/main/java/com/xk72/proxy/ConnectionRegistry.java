/*
 * Installs a proxy context and looks up an external proxy route by a string key.
 */
package com.xk72.proxy;

public interface ConnectionRegistry {

	public void setState(ProxyContext state);

	public ExternalProxyConfiguration findRoute(String c);
}
