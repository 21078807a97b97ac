package com.xk72.proxy;

public interface ConnectionRegistry {

	public void setState(ProxyContext state);

	public RequestTarget findRoute(String c);
}
