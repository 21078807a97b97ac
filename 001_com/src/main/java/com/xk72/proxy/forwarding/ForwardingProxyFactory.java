/*
 * Connection-handler factory that forwards each connection to the configured host and port.
 * createRule builds a ForwardingProxyHandler with the FORWARD route, a listener that ignores
 * connect and disconnect, and no remote address. Host and port are read on each call, so a setter
 * change affects only handlers created later.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.engine.ConnectionHandler;
import com.xk72.proxy.ssl.interception.SSLInterceptionManager;
import com.xk72.proxy.tunnel.ForwardingProxyHandler;

import lombok.Setter;

public final class ForwardingProxyFactory extends SSLInterceptionManager
{
	@Setter
	private String	host;
	@Setter
	private int	    port;
	private boolean	enabled;
	
	public ForwardingProxyFactory ()
	{
		this.setEnabled (true);
	}
	
	@Override
	protected final ConnectionHandler createRule ()
	{
		final boolean	enabled	=    this.enabled;
		
		return	new ForwardingProxyHandler (this, Route.FORWARD, new NoOpSocketListener (this), null, this.host, this.port);
	}
}
