package com.xk72.proxy;

/**
 * A listener with a place in the listener order: lower orders are called first, and listeners
 * without an order come after every ordered one.
 */
public interface OrderedProxyListener extends ProxyListener {

	int getOrder();
}
