/*
 * Extends the request target with setters, so a request's host, path, port, security flag, method,
 * protocol and allowed state can be changed.
 */
package com.xk72.proxy;

public interface EditableRequest extends RequestTarget {
	public void setAllowed(boolean allowed);

	public void setHost(String host);

	public void setPath(String path);

	public void setPort(int port);

	public void setSecure(boolean secure);

	public void setMethod(String method);

	public void setProtocol(String protocol);
}
