/*
 * Proxy handler whose connections all go to one fixed address and port. prepareRequest pins the
 * event's remote address. When the header has no first line, it also builds a CONNECT header whose
 * host comes from the configured host, "localhost" for a loopback address, the TLS ClientHello
 * server name, or a reverse lookup. setRequestUrl rebuilds an absolute URL from the request path
 * using the fixed host, the request Host header or the address name. Both hand the result to
 * AbstractProxyHandler.
 */
package com.xk72.proxy.tunnel;

import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.SocketConnection;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.AbstractProxyHandler;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.SSLSnooper;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class FixedTargetProxyHandler extends AbstractProxyHandler
{
	private final String        host;
	private final InetAddress   address;
	private final int		    port;
	
	public FixedTargetProxyHandler (final SocketProxyServer server, final Route route, 
									 final InetAddress address, final String host, 
									 final int port)
	{
		super (server, route);
		
		this.address    = address;
		this.host	    = host;
		this.port	    = port;
	}
	
	@Override
	protected final String prepareRequest (final ProxyEvent event)
	{
	    // pin the event to the fixed target address
		if (this.address != null)
		{
		    event.setRemoteAddress (this.address);
		    event.setRemotePort (this.port);
		}
		final HttpFields	requestHeader	=    (HttpFields) event.getRequestHeader ();
		if (requestHeader.getFirstLine () == null)
		{
		    String  host    =    null;
		    if (this.host != null)
		        host =    this.host;
		    else 
		    {
		        // Reached only with no configured host, so address must be non-null here.
		        if (this.address.isLoopbackAddress ())
		            host =    "localhost";
		        else
		            host =    extractSniHost (event.getConnection ().getClient ());
		    }
		    // A null host means no server name was found in the ClientHello.
		    if (host != null)
		        requestHeader.setConnect (host, this.port, "HTTP/1.0");
		    else
		    {
		        // must do reverse lookup of the address
                requestHeader.setConnect (this.address.getHostName (), this.port, "HTTP/1.0");
                // remember that the host name was resolved from the raw address
                event.setAttribute ("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
	        }
		}
		return    super.prepareRequest (event);
	}
	
	private static String   extractSniHost   (final SocketConnection client)
	{
	    try
	    {
            // Any failure to read or parse, such as input that is not a ClientHello or a short
            // array, is discarded and gives null.
            final Iterator   it =    SSLSnooper.readClientHello (client.getInput ()).getExtensions ().iterator ();
            while (it.hasNext ())
            {
                final SSLExtension extension    =    (SSLExtension) it.next ();
                if (extension.getType () != 0x00) // server_name
                    continue;
                
                final byte[]  data  =    extension.getData ();
                // An empty extension body has no list to read.
                if (data.length <= 0)
                    continue;
                
                int off =    0;
                // uint16_t (called server_name_list_length)
                final int            listLength    =    ((data[off++] & 0xFF) << 8) + (data[off++] & 0xFF);
                for (int end = off + listLength; off < end;)
                {
                    final int type  =    data[off++];
                    final int size  =    ((data[off++] & 0xFF) << 8) + (data[off++] & 0xFF);
                    if (type == 0x00) // unsigned char (called NameType)
                        return    new String (data, off, size, StandardCharsets.US_ASCII);
                    // Skips entries of any other name type by their declared size.
                    off =    off + size;
                }
            }
        }
        catch (final Exception ex)    {/* discard */}
	    return null;
	}
	
	/*------------------------------------------------------------------------------------------
	 * AbstractProxyHandler
	 *------------------------------------------------------------------------------------------*/

	@Override
	protected final void setRequestUrl (final ProxyEvent event, String location) throws ProxyException
	{
		String          scheme;
		if (location.startsWith ("/"))
			scheme      =    "http";
		else
		{
			try
			{
				final URL   url     =    UrlUtil.parseUrl (location);
				scheme      =    url.getProtocol ();
				location    =    url.getFile ();
			}
			catch (final MalformedURLException ex)
			{
				// A parse failure is turned into an unchecked IllegalStateException rather than a
				// ProxyException.
				throw new IllegalStateException ("Fully qualified URLs should always parse");
			}
		}
		String			hostPort	=    null;

		if (this.host != null)
		{
            // a fixed host keeps its port only when that port is not the scheme's default
			hostPort	=    (this.port == -1 || HttpUtils.isDefaultPort (this.port, scheme)) ? this.host : this.host + ":" + this.port;
		}
		else if ((hostPort = event.getRequestHeader ().getHost ()) == null)
		{
		    // build the entire line
			hostPort	=    this.address.getHostName () + ((this.port != -1) ? ":" + this.port : "");
		}
		super.setRequestUrl (event, this.resolveScheme (scheme, event.getRequestHeader ()) + "://" + hostPort + location);
	}
}
