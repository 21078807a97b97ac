/*
 * SocketListener whose connect and disconnect callbacks do nothing; ForwardingProxyFactory passes
 * one to each handler it creates.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.http.SocketListener;

import java.net.Socket;

final class NoOpSocketListener implements SocketListener
{
	private ForwardingProxyFactory owner;
	
    NoOpSocketListener (final ForwardingProxyFactory owner)
		{this.owner =	owner;}

	@Override
	public final void onConnect (final Socket cs)
		{}

	@Override
	public final void onDisconnect ()
		{}
}
