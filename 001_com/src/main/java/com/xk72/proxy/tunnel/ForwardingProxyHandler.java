/*
 * Handles a raw socket connection by recording it as a CONNECT event with protocol "socket" and
 * tunnelling its bytes to one configured host and port. handleConnection builds the connection
 * context, fires the established notification and dispatches the event. It then fills in method,
 * host and port and runs the tunnel through relayRemote. A failure is stored on the event and
 * passed to onComplete. The finally block closes the client and the connection, then fires the
 * terminated notification.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.SocketConnection;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.ConnectionContext;
import com.xk72.proxy.http.ProxySettings;
import com.xk72.proxy.http.SocketListener;
import com.xk72.proxy.ssl.AbstractProxyHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class ForwardingProxyHandler extends AbstractProxyHandler
{
    /**
     * Kept here as well as in the superclass, because the Connection built per client needs it.
     */
    private final Route            route;

    private final SocketListener   connector;  // listener for the remote leg
    private final InetAddress        remoteAddress;
    private final String            host;
    private final int                port;
    
    public ForwardingProxyHandler (final SocketProxyServer server, final Route route, 
                                final SocketListener connector, final InetAddress remoteAddress, 
                                final String host, final int port)
    {
        super (server, route);
        this.route   = route;
        this.connector      = connector;
        this.remoteAddress  = remoteAddress;
        this.host   = host;
        this.port   = port;
    }
    
    @Override
    public final void handleConnection (final SocketConnection client)
    {
        // wrap the client in a new connection context
        final ConnectionContext   ctx   =    new ConnectionContext (
                                                new Connection (this.proxy, null, client, this.route, null));
        ctx.client = client;
        // the event that records this tunnel
        ctx.event = new ProxyEvent (this.proxy);
        this.proxy.fireConnectionEstablished (ctx.connection);
        
        try
        {
            ctx.event.initWithClientConnection (ctx.connection, client);
            ctx.event.setStartTime (new Date ());
            // Whatever dispatchRequest reaches sees the event before method, protocol, host and
            // port are filled in below.
            this.proxy.dispatchRequest (ctx.event);
            
            ctx.event.setMethod   ("CONNECT");
            ctx.event.setProtocol ("socket");
            ctx.event.setPort     (this.port);
    
            // The host comes from the configured host, else "localhost" for a loopback address,
            // else a reverse lookup flagged as raw. remoteAddress must be non-null when host is
            // null.
            if (this.host != null)
                ctx.event.setHost     (this.host);
            else if (this.remoteAddress.isLoopbackAddress ())
                ctx.event.setHost ("localhost");
            else
            {
                // the host name comes from a reverse lookup, so mark it as raw
                ctx.event.setAttribute ("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
                ctx.event.setHost (this.remoteAddress.getHostName ());
            }
            if (this.remoteAddress != null)
                ctx.event.setRemoteAddress (this.remoteAddress);
            // runTunnel is given relayRemote as its callback for the remote leg.
            try  {this.runTunnel (ctx, this::relayRemote);}
            catch (final Exception ex)
            {
                // Keeps an end time already recorded by the tunnel, and sets one only if none
                // exists.
                ctx.event.setTransactionEndIfUnset (new Date ());
                ctx.event.setException (ex);
                this.proxy.onComplete (ctx.event);
            }
        }
        finally
        {
            // A failing client close is ignored, so the connection close and the terminated
            // notification still happen.
            try  {client.close ();}  catch (final IOException ignore) { }
            ctx.connection.close ();
            this.proxy.fireConnectionTerminated (ctx.connection);
        }
    }

    private Void relayRemote (final ConnectionContext ctx)
    {
        // A null result means no remote connection was made, and nothing is tunnelled.
        final ConnectRemoteConnection   remote    =    this.connectRemote (ctx, this.connector);
        if (remote == null)
            return null;
        try
        {
            // create the tunnels
            this.tunnel (remote, ctx);
        }
        finally
        {
            // The remote leg is closed even when tunnel throws.
            try  {ctx.connection.closeRemote ();}
            catch (final SocketException ex)
            {
                // "Socket is closed" means the tunnel already closed the remote socket, so only
                // other failures are logged.
                if (!"Socket is closed".equals (ex.getMessage ()))
                    log.warn ("HttpProxyHandler: failed to close remote connection: " + ex, ex);
            }
            catch (final IOException ex)
                {log.warn ("HttpProxyHandler: failed to close remote connection: " + ex, ex);}
        }
        // Void fits the callback type runTunnel expects.
        return null;
    }
    
    @Override
    public final ProxySettings readRequest (final ProxyEvent request, final SocketConnection connection)
    {
        // The caller's timeout is restored in finally, whether the read returns or throws, so
        // later traffic uses the original value. Only this read runs with 256.
        int   timeout   =    connection.getTimeout ();
        try
        {
            connection.setTimeout (256);
            return super.readRequest (request, connection);
        }
        finally
        {
            connection.setTimeout (timeout);
        }
    }
}
