/*
 * Receives the lifecycle callbacks of a proxied transaction: start and connect, request headers,
 * data and completion, response start and data, then finish, failure or block. It also takes
 * listeners, a host resolver and a stop request. Only onRequestReceived declares a ProxyException.
 */
package com.xk72.proxy;

import com.xk72.dns.HostResolver;

import java.io.IOException;

public interface ProxyEventListener extends ProxyEventSource {

	public void stop() throws IOException;

	public void addListener(ProxyListener listener);

	public void setResolver(HostResolver resolver);

	public void onStart(ProxyEvent e);

	public void onConnect(ProxyEvent e);

	public void onRequestComplete(ProxyEvent e);

	public void onResponseStart(ProxyEvent e);

	public void onRequestReceived(ProxyEvent e) throws ProxyException;

	public void onRequestData(ProxyEvent e, byte[] buffer, int length);

	public void onRequestHeaders(ProxyEvent e);

	public void onResponseData(ProxyEvent e, byte[] buffer, int length);

	public void onFinish(ProxyEvent e);

	public void onFailure(ProxyEvent e);

	public void onBlock(ProxyEvent e);
}
