/*
 * Serves one client connection to the proxy. It reads request heads in a loop and forwards plain
 * proxied requests through RequestExchange to a selected upstream handler. A CONNECT request
 * instead opens a tunnel, and the tunnel is then handed to the HTTP/2 handler, proxied as a series
 * of tunnelled HTTP requests, or relayed as raw bytes. A shared ConnectionContext carries the
 * current ProxyEvent, the client Endpoint and the Connection. The event is replaced with a fresh
 * one after each transaction. Failures become server events and, where the code chooses to, error
 * responses to the client.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.Connection.Type;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.http.ConnectRemoteConnection.ExternalProxyNegotiationException;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.http2.Http2StreamConnection;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.StreamCopier;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.server.ServerContext;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.SSLRecordRelay;
import com.xk72.proxy.ssl.SSLRemoteConnection;
import com.xk72.proxy.ssl.SSLPipe;
import com.xk72.proxy.ssl.SslConnection;
import com.xk72.proxy.websocket.ExtensionCodecs;
import com.xk72.proxy.websocket.ExtensionParser;
import com.xk72.proxy.websocket.RequestWebSocketCopier;
import com.xk72.proxy.websocket.ResponseWebSocketCopier;
import com.xk72.throttle.ProxyAbortIOException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Per-connection state lives in the ConnectionContext that handle creates, not in fields. The only
 * field is the route given at construction.
 */
@Slf4j
public class HttpProxyHandler extends ServerContext implements ProxyAuthScheme
{
   /**
    * Passed into every Connection that handle creates.
    */
   private final Route route;

   public HttpProxyHandler(SocketProxyServer server, Route route)
   {
      super(server);
      this.route = route;
   }

   /**
    * Entry point for a connection that has no enclosing handler or connection.
    */
   @Override
   public void handle(Endpoint handler) throws ProxyException
   {
      handle(handler, null, null);
   }

   /**
    * The ancestor and ancestorConnection are used only to build the new Connection. They may be
    * null, as the single-argument overload passes.
    */
   public final void handle(Endpoint handler, ProxyHandler ancestor,
         Connection ancestorConnection) throws ProxyException
   {
      // Connection-established is fired before the try. Once the try is entered, the outer finally
      // always closes the client and fires connection-terminated, so the two events pair up.
      ConnectionContext ctx = new ConnectionContext(new Connection(this.server,
            ancestorConnection, handler, this.route, ancestor));

      ctx.handler = handler;
      ctx.event = new ProxyEvent(server);
      server.fireConnectionEstablished(ctx.connection);

      try
      {
         // The first event is tied to the client connection before any request is read. Later
         // events are derived from the previous one.
         ctx.event.initWithClientConnection(ctx.connection, handler);

         try
         {
            while (true)
            {
               try
               {
                  // When markKeepOpen reports true, the loop ends before another head is read. The
                  // finally clears the mark whether the read succeeds, hits EOF or throws.
                  if (ctx.connection.markKeepOpen(true))
                  {
                     break;
                  }

                  // recordRequest reads the next head, stamps its receive time as the start time
                  // and fires request-received.
                  recordRequest(ctx.event, handler.getReader());
               }
               catch (EOFException exception)
               {
                  // EOF while waiting for a head means the client closed between requests, so the
                  // loop ends without any error report.
                  break;
               }
               finally
               {
                  ctx.connection.clearKeepOpen();
               }

               String requestUrl;

               try
               {
                  // Sets the method and protocol version on the event and returns the raw request
                  // target.
                  requestUrl = readRequestLine(ctx.event);
               }
               catch (HttpFieldsException exception)
               {
                  log.info("Invalid request from "
                        + ctx.connection.getPeer().getRemoteAddress() + ": "
                        + exception.getMessage());
                  // A malformed head is only logged, and the connection ends with no response
                  // sent.
                  break;
               }

               if (ctx.event.getMethod().equals("CONNECT"))
               {
                  // The target is split at the last colon. For example, "example.com:443" gives
                  // host "example.com" and port 443, and "[::1]:8443" gives "[::1]" and 8443. A
                  // missing or non-numeric port throws ProxyException, which the outer catch
                  // reports as 503.
                  int index = requestUrl.lastIndexOf(':');
                  String host;
                  int port;

                  if (index == -1)
                     throw new ProxyException(
                           "CONNECT request didn't include a port: "
                                 + requestUrl);

                  host = requestUrl.substring(0, index);
                  try
                  {
                     port = Integer.parseInt(requestUrl.substring(index + 1));
                  }
                  catch (NumberFormatException exception)
                  {
                     throw new ProxyException(
                           "CONNECT request had an invalid port: "
                                 + requestUrl);
                  }

                  ctx.event.setHost(host);
                  ctx.event.setPort(port);
                  // The default port is set equal to the port for now. handleTransaction later
                  // replaces it with the https default and may clear the port.
                  ctx.event.setDefaultPort(port);
                  ctx.event.setRequestHeaderSize(0);

                  server.fireRequestTarget(ctx.event);

                  // handleTransaction returns true only when negotiating with an external proxy
                  // failed and that proxy's reply was written to the client. In that case the loop
                  // reads another request. Every other outcome ends the connection.
                  if (!handleTransaction(ctx))
                     break;
               }
               else
               {
                  // Parses the absolute (or, when allowed, relative) target into protocol, host,
                  // port and file before listeners see the target.
                  setRequestUrl(ctx.event, requestUrl);
                  server.fireRequestTarget(ctx.event);

                  // Runs before listeners see the headers. It does nothing in this class.
                  onRequestHeaders(ctx.event);

                  server.fireRequestHeaders(ctx.event);
                  // When a listener asked for the body to be buffered, it is read in full before
                  // request-ready fires, so listeners see the whole body.
                  if (ctx.event.isBufferRequestBody())
                     RequestExchange.bufferRequestBody(ctx.event, handler.getReader());

                  try
                  {
                     server.fireRequestReady(ctx.event);

                     // handleRequest returns true only when the exchange reports 1, that is, the
                     // connection may carry another request.
                     if (!handleRequest(ctx))
                        break;
                  }
                  catch (ProxyDenyException exception)
                  {
                     // The denied request's body is drained so the next request on this connection
                     // starts at a header boundary, unless the connection must close anyway.
                     // a buffered body has been read already; the connection closes instead
                     boolean closeConn = ctx.event.isBufferRequestBody() || drainBodyAndCheckClose(ctx.event
                           .getRequestHeader(), handler.getReader());
                     // closeConn is passed as sendError, and closeRemote is true, so the
                     // transaction is reported as aborted rather than failed.
                     recordAndReportError(ctx.event, ctx.handler, exception,
                           HttpURLConnection.HTTP_FORBIDDEN, "deny", false,
                           closeConn, true);
                     if (closeConn)
                        break;
                  }
               }

               // Each following request on this connection gets a fresh event built from the
               // previous one and marked as arriving on a kept-alive client connection.
               ProxyEvent f = ctx.event;

               ctx.event = new ProxyEvent(server);
               ctx.event.initWithTransaction(ctx.connection, f);
               ctx.event.setClientKeptAlive(true);
            }
         }
         finally
         {
            try
            {
               // Runs however the loop ends. A close failure is only logged, so the outer catches
               // still see the original exception.
               ctx.connection.closeHandlers();
            }
            catch (IOException exception)
            {
               log.warn("HttpProxyHandler: failed to close remote connection: "
                     + exception, exception);
            }
         }
      }
      catch (UnknownHostException exception)
      {
         // The error title depends on what bypassesProxy returns for the event's host, remote
         // address and protocol.
         reportError(ctx.event, ctx.handler, exception,
               server.bypassesProxy(ctx.event.getHost(),
                     ctx.event.getRemoteAddress(), ctx.event.getProtocol())
                     ? "unknownhost.externalproxy"
                     : "unknownhost");
      }
      catch (ConnectException exception)
      {
         // ConnectException and NoRouteToHostException below pick from the same pair of titles.
         reportError(ctx.event, ctx.handler, exception,
               server.bypassesProxy(ctx.event.getHost(),
                     ctx.event.getRemoteAddress(), ctx.event.getProtocol())
                     ? "connect.externalproxy"
                     : "connect");
      }
      catch (NoRouteToHostException exception)
      {
         reportError(ctx.event, ctx.handler, exception,
               server.bypassesProxy(ctx.event.getHost(),
                     ctx.event.getRemoteAddress(), ctx.event.getProtocol())
                     ? "connect.externalproxy"
                     : "connect");
      }
      catch (ProxyDenyException exception)
      {
         // A deny that escapes the loop, such as one raised on the CONNECT path, gets a 403 with
         // sendError true and ends the connection.
         recordAndReportError(ctx.event, ctx.handler, exception,
               HttpURLConnection.HTTP_FORBIDDEN, "deny", false, true, true);
      }
      catch (ProxyAbortException exception)
      {
         // Abort: the client gets no error report (isAbort), and closeRemote makes it an aborted
         // transaction.
         reportError(ctx.event, ctx.handler, exception, null, true, true);
      }
      catch (ProxyAbortIOException exception)
      {
         // Same as the abort above, but closeRemote is false, so transaction-failed is fired
         // instead of aborted.
         reportError(ctx.event, ctx.handler, exception, null, true, false);
      }
      catch (ProxyException exception)
      {
         reportError(ctx.event, ctx.handler, exception);
      }
      catch (RemoteServerClosedConnectionException e)
      {
         // The upstream closing early is reported as an abort: no client error, and a failed
         // event.
         reportAbort(ctx.event, ctx.handler, e);
      }
      catch (SocketException exception)
      {
         try
         {
            // A connection-reset message completes the transaction normally. Any other
            // SocketException is rethrown and reported as a 503.
            handleSocketException(ctx.event, exception);
         }
         catch (SocketException e2)
         {
            reportError(ctx.event, ctx.handler, e2);
         }
      }
      catch (IOException exception)
      {
         try
         {
            // Reset, broken-pipe or socket-closed messages complete the transaction. Other I/O
            // errors are reported using the original exception.
            handleIOException2(ctx.event, exception);
         }
         catch (IOException e2)
         {
            reportError(ctx.event, ctx.handler, exception);
         }
      }
      finally
      {
         try
         {
            // The client endpoint is closed whatever happened, and a close failure is ignored so
            // that terminated still fires.
            ctx.handler.close();
         }
         catch (IOException exception)
         {
            // ignore
         }

         // The connection's type is settled before listeners are told it terminated.
         ctx.connection.ensureType();
         server.fireConnectionTerminated(ctx.connection);
      }
   }

   /**
    * Reads and discards the request body; the stream is left open.
    * 
    * @param httpFields - the HTTP headers
    * @param in - the stream to drain
    * @return <code>true</code> if the connection must be closed afterward
    */
   private boolean drainBodyAndCheckClose(Fields httpFields,
         HttpHeaderInputStream in) throws IOException
   {
      // Below HTTP/1.1 the connection always closes after a denied request, whatever the headers
      // say.
      boolean closeConn = false;
      if (httpFields instanceof HttpFields
            && ((HttpFields) httpFields).getHttpVersion() < 1.1)
      {
         closeConn = true;
      }
      else if (!this.server.isTransparent())
      {
         // Proxy-Connection and Connection: close are checked only in proxy mode. In transparent
         // mode only the version decides.
         if (httpFields.getField("Proxy-Connection") != null
               && httpFields.getField("Proxy-Connection")
                     .equalsIgnoreCase("close"))
         {
            closeConn = true;
         }
         if (httpFields.getField("Connection") != null
               && httpFields.getField("Connection").equalsIgnoreCase("close"))
         {
            closeConn = true;
         }
      }

      // With chunked encoding the length is unknown, so the limit is Long.MAX_VALUE and draining
      // stops when the chunk decoder returns -1.
      boolean chunked = httpFields.getField("Transfer-Encoding") != null
            && httpFields.getField("Transfer-Encoding")
                  .equalsIgnoreCase("chunked");
      long length;
      InputStream body;
      if (chunked)
      {
         length = Long.MAX_VALUE;
         body = new ChunkedInputStream(in);
      }
      else
      {
         // A Content-Length of zero or less means there is no body, so nothing is read.
         length = httpFields.getLongField("Content-Length");
         if (length <= 0)
            return closeConn;
         body = in;
      }
      byte[] array = new byte[1024];
      long total = 0L;
      // Reads at most 1024 bytes per pass and never past the declared length, so a pipelined next
      // request stays in the stream. For example, length 2500 with full reads takes 1024, 1024 and
      // then 452 bytes.
      while (total < length)
      {
         int c = array.length;
         c = body.read(array, 0, (int) Math.min(length - total, 1024L));
         // EOF before the declared length just ends the drain. The close decision is unchanged.
         if (c == -1)
            break;
         total += c;
      }

      return closeConn;
   }

   /**
    * Untitled error: a 503 sent to the client, and transaction-failed fired.
    */
   private void reportError(ProxyEvent event, Endpoint client, Exception exception)
   {
      reportError(event, client, exception, null);
   }

   private void reportError(ProxyEvent event, Endpoint client,
         Exception exception, String errorTitle)
   {
      reportError(event, client, exception, errorTitle, false, false);
   }

   /**
    * Abort that is not a remote close: nothing is sent to the client, and transaction-failed is
    * fired.
    */
   private void reportAbort(ProxyEvent event, Endpoint client,
         Exception exception)
   {
      reportError(event, client, exception, null, true, false);
   }

   /**
    * Every reportError variant sends a 503 with sendError true. Only the title, the abort flag and
    * closeRemote vary.
    */
   private void reportError(ProxyEvent event, Endpoint client,
         Exception exception, String errorTitle, boolean isAbort,
         boolean closeRemote)
   {
      recordAndReportError(event, client, exception,
            HttpURLConnection.HTTP_UNAVAILABLE, errorTitle, isAbort, true,
            closeRemote);
   }

   private void recordAndReportError(ProxyEvent event, Endpoint client,
         Exception exception, int status, String errorTitle, boolean isAbort,
         boolean sendError, boolean closeRemote)
   {
      // With no start time, no request head was ever recorded, so nothing is reported or fired. A
      // connection that fails before its first head leaves no transaction.
      if (event.getStartTime() == null)
         return;

      // Keeps an end time that was already set.
      markTransactionEnd(event);

      // The client is told of the error unless this is an abort. For CONNECT it is told only while
      // the tunnel is not yet connected and the proxy is not transparent, because afterwards the
      // client is speaking inside the tunnel.
      if (!isAbort && (!"CONNECT".equals(event.getMethod())
            || event.getStatus().before(ProxyEventStatus.CONNECTED)
                  && !this.server.isTransparent()))
      {
         ProxyEvent connectEvent = null;

         // The event is passed to the client report only before CONNECTED, so the error response
         // becomes that transaction's response.
         if (event.getStatus().before(ProxyEventStatus.CONNECTED))
            connectEvent = event;

         // The last argument asks the client side to close when the proxy is transparent or the
         // request had no Proxy-Connection header.
         boolean proxyKeptAlive = event.getRequestHeader() != null
               && event.getRequestHeader().getField("Proxy-Connection") != null;
         client.reportError(connectEvent, status, errorTitle, exception,
               sendError,
               this.server.isTransparent() || !proxyKeptAlive);
         // Listeners see response-headers and response-complete for the synthesized error
         // response.
         if (connectEvent != null)
         {
            this.server.fireResponseHeaders(connectEvent);
            this.server.fireResponseComplete(connectEvent);
         }
      }

      // The exception is stored before either terminal event fires, so listeners can read it.
      event.setException(exception);

      // closeRemote selects aborted; otherwise the transaction is reported as failed.
      if (closeRemote)
         this.server.fireTransactionAborted(event);
      else
         this.server.fireTransactionFailed(event);
   }

   /**
    * SneakyThrows lets checked exceptions from the handlers reach handle's catch clauses without
    * being declared.
    */
   @SneakyThrows
   private boolean handleRequest(ConnectionContext ctx)
   {
      ProxyHandler remote;

      remote = ctx.connection.selectHandler(ctx.event);
      // A handler that reports itself active gets the event forwarded and is marked kept-alive.
      // Otherwise the event is processed, and a ConnectRemoteConnection also runs handleEvent with
      // default rules.
      if (remote.isActive())
      {
         ctx.event.setKeptAlive(true);
         remote.forward(ctx.event);
      }
      else if (remote instanceof ConnectRemoteConnection)
      {
         remote.process(ctx.event);
         ((ConnectRemoteConnection) remote).handleEvent(ctx.event,
               new ProxyRuleConfig());
      }
      else
         remote.process(ctx.event);

      // After a WebSocket upgrade the connection carries frames, not requests, so false ends
      // handle's loop.
      if (isWebSocketUpgrade(ctx.event.getRequestHeader()))
      {
         ctx.connection.setType(Connection.Type.WEBSOCKET);
         handleWebSocket(remote, ctx);
         return false;
      }
      else
      {
         ctx.connection.setType(Connection.Type.HTTP_1);
         ctx.connection.setAlias(ctx.event.getProtocolVersion());
      }

      // Sampled before the exchange runs, because the exchange may change the upstream's state.
      boolean remoteKeptAlive = remote.isAlive();
      // True for an HTTP/2 stream upstream or in transparent mode.
      boolean isInsecureConnection = remote instanceof Http2StreamConnection
            || this.server.isTransparent();

      RequestExchange exchange = new RequestExchange(this.server, ctx.event,
            ctx.handler, remote, remoteKeptAlive, isInsecureConnection);
      int result = exchange.execute();

      // Only 1 lets the client connection continue. Any other result closes it.
      if (result == 1)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Order matters: select and connect the upstream, give its socket to the listener, read the
    * client's connect data, filter the protocol names, run handleEvent, then pipeline the client.
    * Returns null when the client goes away during these steps.
    */
   @SneakyThrows
   protected final ConnectRemoteConnection negotiateConnect(
         ConnectionContext ctx, ConnectionHandler listener)
         throws ExternalProxyNegotiationException
   {
      ConnectRemoteConnection connector;
      ProxyEvent event = ctx.event;

      connector = (ConnectRemoteConnection) ctx.connection
            .selectHandler(event);
      connector.setConnectEvent(event);

      try
      {
         connector.process(event);
         listener.handle(connector.getSocket());
      }
      catch (Exception e)
      {
         // The listener is finished before the failure is rethrown, so it is not left waiting on a
         // socket that never came.
         listener.finish();
         throw e;
      }

      ProxyRuleConfig clientRules;

      try
      {
         // As shown, readConnectData returns default rules. EOF here means the client left after
         // CONNECT, so the transaction is cancelled.
         clientRules = readConnectData(event, ctx.handler);
      }
      catch (EOFException exception)
      {
         log.debug(
               "Received EOF while reading client connect data from {}",
               event.getClientAddress());
         this.server.fireTransactionCancelled(event);
         return null;
      }

      // A host from the connect data replaces the CONNECT host before the target is announced.
      if (clientRules.getHost() != null)
         event.setHost(clientRules.getHost());

      this.server.fireRequestTarget(event);

      List<String> protocolNames = clientRules.getNames();

      // Only "h2" (when HTTP/2 is enabled) and "http/1.1" survive. For example, ["h2", "spdy/3",
      // "http/1.1"] with HTTP/2 disabled becomes ["http/1.1"]. Iterator.remove requires the list
      // to be mutable.
      if (protocolNames != null)
      {
         Iterator<String> it = protocolNames.iterator();

         while (it.hasNext())
         {
            String protocol = it.next();
            boolean keep = "h2".equals(protocol) && this.server.isHttp2Enabled()
                  || "http/1.1".equals(protocol);
            if (!keep)
               it.remove();
         }
      }

      try
      {
         connector.handleEvent(event, clientRules);
      }
      catch (IOException exception)
      {
         // throwIOException rethrows the exception, so it leaves negotiateConnect undeclared.
         throwIOException(event, exception);
         return null;
      }

      try
      {
         // The endpoint that pipeline returns becomes the client for all later reads and writes.
         // As shown, it returns the same endpoint.
         ctx.handler = pipeline(connector, event, ctx.handler, ctx.connection);
      }
      catch (IOException exception)
      {
         // Socket and EOF errors cancel the transaction and return null. Other I/O errors are
         // rethrown.
         handleClosedConnection(event, exception);
         return null;
      }

      return connector;
   }

   @SneakyThrows
   public boolean handleTransaction(final ConnectionContext ctx)
   {
      final ProxyEvent event = ctx.event;
      final ConnectRemoteConnection connector;

      // The tunnel is first treated as https, the scheme whose default port is compared below.
      String scheme = "https";
      int defaultPort;
      int port;
      String host;

      event.setProtocol(scheme);

      try
      {
         defaultPort = HttpUtils.defaultPort(scheme);
         event.setDefaultPort(defaultPort);

         // A port equal to the default is cleared to -1 so that built URLs omit it. For example,
         // CONNECT host:443 gives port -1, while host:8443 keeps 8443.
         if (defaultPort == event.getPort())
            event.setPort(-1);
      }
      catch (UnsupportedProtocolException e)
      {
         // ignore
      }

      // These values are captured after the adjustment and reused for every request that arrives
      // through the tunnel.
      scheme = event.getProtocol();
      defaultPort = event.getDefaultPort();
      host = event.getHost();
      port = event.getPort();

      try
      {
         connector = negotiateConnect(ctx,
               new ConnectTunnelHandler(this, event, ctx));
      }
      catch (ExternalProxyNegotiationException e)
      {
         // The external proxy's reply is relayed as-is, and true lets handle read another request.
         FieldsWriter client = ctx.handler.getWriter();

         client.write(e.getBuffer());
         client.flush();

         return true;
      }

      // Null means negotiation ended without a usable tunnel, such as the client disconnecting.
      if (connector == null)
         return false;

      try
      {
         // Peeks without consuming, so the next read still sees the first bytes. A closed client
         // ends the transaction here.
         if (!canPeekRequest(event, ctx.handler.getReader()))
            return false;

         // When the client endpoint's label is "h2", the HTTP/2 handler takes over the whole
         // connection and this method then ends it.
         if ("h2".equals(ctx.handler.getLabel()))
         {
            ctx.connection.setType(Connection.Type.HTTP_2);
            if (log.isDebugEnabled())
               log.debug("Establishing HTTP/2 channel to {}", ctx.event);
            new Http2ProxyHandler(this.server, this, ctx.event, ctx.connection,
                  ctx.handler, connector).run();
            return false;
         }

         // Null means the reader produced an empty head. The bytes are then relayed raw, unless
         // the CONNECT event already finished or failed.
         HttpFields firstHeaders = readRequestHeaders(event, ctx.handler.getReader());
         if (firstHeaders == null)
         {
            ProxyEventStatus status = event.getStatus();

            if (status != ProxyEventStatus.COMPLETE
                  && status != ProxyEventStatus.EXCEPTION)
               pipeTunnel(connector, ctx);
            return false;
         }

         // Once a real HTTP request is seen inside the tunnel, the CONNECT event is cancelled and
         // each tunnelled request gets its own event.
         this.server.fireTransactionCancelled(event);

         boolean isEncrypted;
         // The scheme follows whether the client endpoint is an SslConnection, not what CONNECT
         // implied.
         if (ctx.handler instanceof SslConnection)
         {
            scheme = "https";
            isEncrypted = true;
         }
         else
         {
            scheme = "http";
            isEncrypted = false;
         }

         try
         {
            defaultPort = HttpUtils.defaultPort(scheme);
         }
         catch (UnsupportedProtocolException e)
         {
            // ignore
         }

         // Final copies for the keep-alive loop. Later requests reuse the CONNECT host and port
         // and this scheme and default port.
         final String parent_https_host = host;
         final int parent_https_port = port;
         final String http_scheme = scheme;
         final int http_port = defaultPort;

         // The first tunnelled event takes over the CONNECT event's timings and handshake sizes,
         // so that cost is charged to it. Later events do not copy them.
         ctx.event = new ProxyEvent(server);
         ctx.event.initWithTransaction(ctx.connection, event);
         ctx.event.setProtocol(upgradeScheme(scheme, firstHeaders));
         ctx.event.setDefaultPort(defaultPort);
         ctx.event.setHost(host);
         ctx.event.setPort(port);
         ctx.event.setStartTime(event.getStartTime());
         ctx.event.setDnsDuration(event.getDnsDuration());
         ctx.event.setConnectDuration(event.getConnectDuration());
         ctx.event.setSslDuration(event.getSslDuration());
         ctx.event.setClientSslDuration(event.getClientSslDuration());
         ctx.event.setRequestHandshakeSize(event.getRequestHandshakeSize());
         ctx.event.setResponseHandshakeSize(event.getResponseHandshakeSize());
         ctx.event.setKeptAlive(false);
         ctx.event.setClientKeptAlive(false);
         ctx.event.setSslInfo(event);
         server.fireRequestReceived(ctx.event);

         // When the CONNECT event has the HOST_NAME_IS_RAW attribute, the host comes from the Host
         // header.
         handleTunnelledRequest(ctx.event, firstHeaders, event
               .getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

         try
         {
            ProxyHandler remote = selectTunnelHandler(connector.getListener(), ctx, event);

            if (isWebSocketUpgrade(ctx.event.getRequestHeader()))
            {
               ctx.connection.setType(Connection.Type.WEBSOCKET);
               handleWebSocket(remote, ctx);
               return false;
            }

            // HTTPS when the client endpoint was encrypted, HTTP_1 otherwise.
            ctx.connection.setType(isEncrypted ? Connection.Type.HTTPS : Connection.Type.HTTP_1);

            while (true)
            {
               boolean remoteKeptAlive = remote.isAlive();
               boolean isInsecureConnection = true;

               RequestExchange exchange = new RequestExchange(server, ctx.event, ctx.handler,
                     remote, remoteKeptAlive, isInsecureConnection);
               int result = exchange.execute();

               // 2 ends the connection. Any other result goes on to read the next tunnelled head.
               if (result == 2)
               {
                  return false;
               }

               HttpFields httpFields;

               try
               {
                  try
                  {
                     // As in handle, a true result from markKeepOpen stops before reading, and the
                     // mark is always cleared.
                     if (ctx.connection.markKeepOpen(true))
                        return false;

                     HttpHeaderInputStream reader = ctx.handler.getReader();

                     reader.skipLeadingBlankLines();
                     httpFields = readHeaderFields(reader);
                  }
                  finally
                  {
                     ctx.connection.clearKeepOpen();
                  }
               }
               catch (EOFException e)
               {
                  // EOF or a socket error between tunnelled requests ends quietly.
                  return false;
               }
               catch (SocketException e)
               {
                  return false;
               }
               catch (SSLException e)
               {
                  // A TLS failure is recorded on the CONNECT event, not on the last tunnelled
                  // request, and reported as failed.
                  event.setException(e);
                  this.server.fireTransactionFailed(event);
                  return false;
               }

               // Each later request starts at its head's receive time, is marked kept-alive on
               // both sides, and copies TLS info from the previous request's event.
               ProxyEvent f = new ProxyEvent(server);
               f.initWithTransaction(ctx.connection, event);
               f.setProtocol(upgradeScheme(http_scheme, httpFields));
               f.setDefaultPort(http_port);
               f.setHost(parent_https_host);
               f.setPort(parent_https_port);
               f.setStartTime(new Date(httpFields.getReceiveTime()));
               f.setKeptAlive(true);
               f.setClientKeptAlive(true);
               f.setSslInfo(ctx.event);

               ctx.event = f;
               server.fireRequestReceived(ctx.event);

               handleTunnelledRequest(ctx.event, httpFields, event
                     .getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

               // Each request selects its handler again, with the CONNECT event as the connect
               // event.
               remote = selectTunnelHandler(connector.getListener(), ctx, event);

               if (isWebSocketUpgrade(ctx.event.getRequestHeader()))
               {
                  handleWebSocket(remote, ctx);
                  return false;
               }
            }
         }
         catch (ExternalProxyNegotiationException e)
         {
            FieldsWriter client = ctx.handler.getWriter();

            client.write(e.getBuffer());
            client.flush();
         }
      }
      finally
      {
         try
         {
            // The upstream handlers are closed on every exit from the tunnel. A "Socket is closed"
            // message is not logged because the socket is already gone.
            ctx.connection.closeHandlers();
         }
         catch (SocketException e)
         {
            if (!"Socket is closed".equals(e.getMessage()))
               log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
         }
         catch (IOException e)
         {
            log.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
         }
      }

      return false;
   }

   /**
    * As shown, returns default rules with no host override, so negotiateConnect keeps the CONNECT
    * host.
    */
   public ProxyRuleConfig readConnectData(ProxyEvent event, Endpoint client)
         throws IOException
   {
      return new ProxyRuleConfig();
   }

   /**
    * Rethrows the checked exception without declaring it.
    */
   @SneakyThrows
   public void throwIOException(ProxyEvent event, IOException exception)
   {
      throw exception;
   }

   /**
    * As shown, returns the given client unchanged.
    */
   public Endpoint pipeline(
         ConnectRemoteConnection remote,
         ProxyEvent event, Endpoint client,
         Connection ctx) throws IOException
   {
      return client;
   }

   /**
    * The rethrow-and-catch sorts the exception by type. SocketException and EOFException cancel
    * the transaction, and any other IOException escapes undeclared through SneakyThrows.
    */
   @SneakyThrows
   public void handleClosedConnection(ProxyEvent event, IOException exception)
   {
      try
      {
         throw exception;
      }
      catch (SocketException e)
      {
         this.server.fireTransactionCancelled(event);
      }
      catch (EOFException e)
      {
         this.server.fireTransactionCancelled(event);
      }
   }

   private boolean canPeekRequest(ProxyEvent event, HttpHeaderInputStream reader)
   {
      // Up to 32 bytes are read and pushed back, which only proves the client sent something.
      byte[] buffer = new byte[32];
      int n;

      try
      {
         n = reader.read(buffer);
         if (n < 0)
         {
            // EOF is turned into an exception so that handleClosedConnection cancels the
            // transaction.
            throw new EOFException();
         }

         reader.unread(buffer, 0, n);

         return true;
      }
      catch (IOException e)
      {
         handleClosedConnection(event, e);
      }

      return false;
   }

   /**
    * Rethrows the exception unchanged. readRequestHeaders relies on this to pass read errors up.
    */
   @SneakyThrows
   public void handleIOException(ProxyEvent event, IOException exception)
   {
      throw exception;
   }

   private HttpFields readRequestHeaders(ProxyEvent event, HttpHeaderInputStream reader)
   {
      HttpFields httpFields;

      try
      {
         reader.skipLeadingBlankLines();
         httpFields = readHeaderFields(reader);

         // A head with no fields counts as no HTTP request.
         if (httpFields.isEmpty())
               return null;

         return httpFields;
      }
      catch (IOException e)
      {
         handleIOException(event, e);
         return null;
      }
   }

   @SneakyThrows
   private void handleTunnelledRequest(ProxyEvent event, HttpFields f,
         boolean hostNameIsRaw)
   {
      if (log.isDebugEnabled())
         log.debug("Received tunnelled request {}", f.getFirstLine());

      // The header is dropped from the tunnelled head, and a note naming its value is added to the
      // event.
      if (f.getField("Proxy-Connection") != null)
      {
         event.addToListAttribute("com.solsavo.NOTES",
               "Removed invalid header: Proxy-Connection: "
                     + f.getField("Proxy-Connection"));
         f.removeField("Proxy-Connection");
      }

      event.setRequestHeader(f);
      // The header size comes from the raw bytes of the head.
      event.setRequestHeaderSize((int) f.getRawSize());

      String relUrl = readRequestLine(event);

      // In raw mode the host is taken from the Host header without its port.
      if (hostNameIsRaw)
      {
         // take the host name from the Host header, without its port
         String host = f.getHost();
         if (host != null)
         {
            int port = host.lastIndexOf(':');
            // The port is stripped only when the colon comes after any ']'. For example,
            // "example.com:8080" gives "example.com", "[::1]:8080" gives "[::1]", and "[::1]" is
            // left intact.
            if (port != -1 && port > host.lastIndexOf(']'))
            {
               host = host.substring(0, port);
            }

            event.setHost(host);
         }
      }

      server.fireRequestTarget(event);

      // A null protocol builds the URL as http, but the event's protocol stays null afterwards.
      String protocol = event.getProtocol();
      String scheme = protocol;
      if (scheme == null)
         scheme = "http";

      String url = scheme + "://" + event.getHost()
            + (event.getPort() != -1 ? ":" + event.getPort() : "")
            + (!relUrl.startsWith("/") ? "/" : "") + relUrl;
      URL u;

      try
      {
         u = UrlUtil.newUrl(url);
      }
      catch (MalformedURLException exception)
      {
         throw new IOException("Malformed HTTP URL \"" + url + "\"");
      }

      event.setHost(u.getHost());
      event.setPort(u.getPort());
      // When a slash was added for the URL, it is stripped from the file again. For example, "a"
      // parses to "/a" and is stored as "a".
      if (relUrl.startsWith("/"))
         event.setFile(u.getFile());
      else if (u.getFile().length() > 0)
         event.setFile(u.getFile().substring(1));
      else
         event.setFile("");
      if (protocol != null)
         event.setProtocol(u.getProtocol());
      else
         event.setProtocol(null);
      // An empty path is stored as "/".
      if (event.getPath().length() == 0)
         event.setPath("/");

      onRequestHeaders(event);

      // Unlike handle, request bodies are never buffered here, and ready fires right after
      // headers.
      this.server.fireRequestHeaders(event);
      this.server.fireRequestReady(event);
   }

   private static ProxyHandler selectTunnelHandler(ProxyRuleConfig parentRules, ConnectionContext ctx,
         ProxyEvent event) throws IOException, ExternalProxyNegotiationException
   {
      // The same dispatch as handleRequest, except that a ConnectRemoteConnection gets the CONNECT
      // event and rules derived from the parent listener's rules.
      ProxyHandler handler = ctx.connection.selectHandler(ctx.event);

      if (handler.isActive())
      {
         handler.forward(ctx.event);
      }
      else if (handler instanceof ConnectRemoteConnection)
      {
         ConnectRemoteConnection connector = (ConnectRemoteConnection)handler;

         connector.setConnectEvent(event);
         connector.process(ctx.event);

         ProxyRuleConfig clientRules = new ProxyRuleConfig(parentRules);
         connector.handleEvent(ctx.event, clientRules);
      }
      else
      {
         handler.process(ctx.event);
      }

      return handler;
   }

   @SneakyThrows
   protected final void pipeTunnel(
         final ConnectRemoteConnection connector, ConnectionContext ctx)
   {
      Type connectionType;
      boolean clientWasShutDown = false;
      boolean remoteWasShutDown = false;

      if (log.isDebugEnabled())
         log.debug("Establishing HTTP tunnel to {}", ctx.event);

      // PROXIED when the upstream is TLS, OPAQUE_TLS when the listener has rules, and OPAQUE
      // otherwise.
      if (connector instanceof SSLRemoteConnection
            && ((SSLRemoteConnection) connector).isSsl())
      {
         connectionType = Type.PROXIED;
      }
      else if (connector.getListener().getRules() != null)
      {
         connectionType = Type.OPAQUE_TLS;
      }
      else
      {
         connectionType = Type.OPAQUE;
      }

      ctx.connection.setType(connectionType);

      // Marking the event as a tunnel and firing headers and ready lets listeners treat the tunnel
      // as one transaction.
      ctx.event.setTunnel(true);
      server.fireRequestHeaders(ctx.event);

      this.server.fireRequestReady(ctx.event);

      final HttpHeaderInputStream clientReader = ctx.handler.getReader();
      final FieldsWriter clientOut = ctx.handler.getWriter();
      final FieldsWriter remoteOut = connector.getWriter();
      final HttpHeaderInputStream remoteReader = connector.getReader();

      StreamCopier client2remote = new SSLPipe(clientReader, remoteOut, server,
            ctx.event);
      StreamCopier remote2client = new SSLRecordRelay(remoteReader, clientOut, server,
            ctx.event);

      // The copiers start before response-headers fires, so bytes may already be flowing when
      // listeners hear of it.
      client2remote.start();
      remote2client.start();

      server.fireResponseHeaders(ctx.event);

      synchronized (remote2client)
      {
         synchronized (client2remote)
         {
            // Polls about every 100 ms on each copier until both have stopped or pumpStreams ends
            // the loop.
            while (remote2client.isRunning() || client2remote.isRunning())
            {
               if (pumpStreams(remote2client, client2remote, ctx.connection))
                  break;

               // When client-to-remote ends cleanly, only the upstream's write side is closed, so
               // the server still sees EOF and can answer. If it ended with an error, the whole
               // tunnel stops.
               if (!client2remote.isRunning() && !clientWasShutDown)
               {
                  clientWasShutDown = true;
                  if (client2remote.getError() != null)
                     break;
                  try
                  {
                     connector.halfClose();
                  }
                  catch (IOException e)
                  {
                     // ignore
                  }
               }

               // The reverse case: after a clean upstream end, the client's output is shut down.
               // An error stops the tunnel.
               if (!remote2client.isRunning() && !remoteWasShutDown)
               {
                  remoteWasShutDown = true;
                  if (remote2client.getError() != null)
                     break;
                  try
                  {
                     ctx.handler.shutdownOutput();
                  }
                  catch (IOException e)
                  {
                     // ignore
                  }
               }

               try
               {
                  remote2client.wait(100L);
               }
               catch (InterruptedException e)
               {
                  // ignore
               }

               try
               {
                  client2remote.wait(100L);
               }
               catch (InterruptedException e)
               {
                  // ignore
               }
            }
         }
      }

      // Both copiers are stopped and both readers closed before any error is examined.
      remote2client.stop();
      client2remote.stop();

      try
      {
         clientReader.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      try
      {
         remoteReader.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      if (remote2client.getError() != null)
      {
         // An upstream error with no response bytes is rethrown, so handle reports it. After data
         // has flowed, it is only logged, and only when no shutdown was requested and it is not a
         // reset-type message.
         if (ctx.event.getResponseSize() == 0)
         {
            throw remote2client.getError();
         }
         else if (!ctx.connection.isShutdownRequested()
               && !isConnectionResetMessage(remote2client.getError()))
         {
            log.warn(ctx.event + ": " + remote2client.getError(), remote2client
                  .getError());
         }
      }

      ctx.event.setReceivingBuffer(null);
      ctx.event.setReceivingBufferLength(0);

      this.server.fireTransactionBlocked(ctx.event);

      // The upstream output is flushed before the end time is stamped. The client output is
      // flushed last, after complete fires.
      remoteOut.flush();

      ctx.event.setEndTime(new Date());
      ctx.event.setReceivingBuffer(null);
      ctx.event.setReceivingBufferLength(0);
      server.fireResponseComplete(ctx.event);
      server.fireTransactionComplete(ctx.event);

      clientOut.flush();
   }

   @SneakyThrows
   private void handleWebSocket(ProxyHandler remote, ConnectionContext ctx)
   {
      if (log.isDebugEnabled())
         log.debug("Handling WebSocket request to {}", ctx.event);

      StreamCopier client2remote, remote2client;
      ctx.event.setWebSocket(true);

      boolean remoteKeptAlive = remote.isAlive();
      boolean isInsecureConnection = true;

      RequestExchange exchange = new RequestExchange(this.server, ctx.event,
            ctx.handler, remote, remoteKeptAlive, isInsecureConnection);
      // The upgrade request goes through the normal exchange, and the upstream's reply decides
      // whether the connection switches protocol.
      HeadersWithFlags response = exchange.sendRequest((HttpFields) ctx.event
            .getRequestHeader());

      // Any status other than 101 is written back as an ordinary response, and no frame copying
      // starts.
      if (response.getHeaders().getResponseStatus() != 101)
      {
         exchange.writeResponse((HttpFields) ctx.event.getRequestHeader(),
               response.getHeaders(), response.isProxyConnection(),
               response.isCloseConnection(), false);
         return;
      }

      this.server.fireResponseHeaders(ctx.event);

      final HttpHeaderInputStream clientReader = ctx.handler.getReader();
      final FieldsWriter clientWriter = ctx.handler.getWriter();

      // The 101 headers reach the client before the copiers start, so no frame can come ahead of
      // them.
      clientWriter.writeFields(response.getHeaders(), true);
      clientWriter.flush();

      this.server.fireWebSocketOpened(ctx.event);

      // Extensions negotiated in the response decide the codecs that both copiers use.
      String[] extensions = response.getHeaders()
            .getFieldValues("Sec-WebSocket-Extensions");
      ExtensionCodecs[] codecs;
      codecs = ExtensionParser.parseExtensions(extensions);

      if (log.isDebugEnabled())
         log.debug("Negotiated WebSocket extensions: {}", Arrays
               .toString(extensions));

      final OutputStream remoteOut = remote.getWriter();
      final InputStream remoteReader = remote.getReader();

      client2remote = new RequestWebSocketCopier(clientReader, remoteOut, server,
            ctx.event, codecs);
      remote2client = new ResponseWebSocketCopier(remoteReader, clientWriter, server,
            ctx.event, codecs);

      client2remote.start();
      remote2client.start();

      synchronized (remote2client)
      {
         synchronized (client2remote)
         {
            // Unlike pipeTunnel, there is no half-close: the loop ends as soon as either direction
            // stops.
            while (remote2client.isRunning() && client2remote.isRunning()
                  && !pumpStreams(remote2client, client2remote, ctx.connection))
            {
               try
               {
                  remote2client.wait(100L);
               }
               catch (InterruptedException e)
               {
                  // ignore
               }

               try
               {
                  client2remote.wait(100L);
               }
               catch (InterruptedException e)
               {
                  // ignore
               }
            }
         }
      }

      remote2client.stop();
      client2remote.stop();

      remote2client.getLastActivity();
      client2remote.getLastActivity();

      // The readers and writers on both sides are all closed. Failures are ignored so that each
      // close is tried.
      try
      {
         clientReader.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      try
      {
         remoteReader.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      try
      {
         remoteOut.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      try
      {
         clientWriter.close();
      }
      catch (IOException e)
      {
         // ignore
      }

      if (remote2client.getError() != null)
      {
         // The same error rule as pipeTunnel: rethrow when nothing was received, otherwise log
         // unless it is a shutdown or reset.
         if (ctx.event.getResponseSize() == 0)
         {
            throw remote2client.getError();
         }
         else if (!ctx.connection.isShutdownRequested()
               && !isConnectionResetMessage(remote2client.getError()))
         {
            log.warn(ctx.event + ": " + remote2client.getError(), remote2client
                  .getError());
         }
      }

      ctx.event.setEndTime(new Date());
      ctx.event.setReceivingBuffer(null);
      ctx.event.setReceivingBufferLength(0);
      server.fireResponseComplete(ctx.event);
      server.fireTransactionComplete(ctx.event);
   }

   private static boolean isWebSocketUpgrade(Fields fields)
   {
      // Matches the Upgrade value without regard to case. Null fields count as no upgrade.
      if (fields != null && "websocket".equalsIgnoreCase(fields.getField("Upgrade")))
      {
         return true;
      }

      return false;
   }

   protected static String upgradeScheme(String scheme, Fields fields)
   {
      // Only for a WebSocket upgrade: https becomes wss, and http or null becomes ws. Other
      // schemes, and all non-upgrade requests, are returned unchanged.
      if (isWebSocketUpgrade(fields))
      {
         if ("https".equals(scheme))
         {
            return "wss";
         }
         else if ("http".equals(scheme))
         {
            return "ws";
         }
         else if (scheme == null)
         {
            return "ws";
         }
      }

      return scheme;
   }

   private static boolean pumpStreams(StreamCopier remote2client,
         StreamCopier client2remote, Connection ctx)
   {
      // When markKeepOpen(false) reports true, this waits while both copiers run. Each round waits
      // for remote activity after the client's last activity and stops once the client has been
      // idle since then. It then returns true so the caller stops pumping.
      if (ctx.markKeepOpen(false))
      {
         while (remote2client.isRunning() && client2remote.isRunning())
         {
            long lastActivityClient = client2remote.getLastActivity();

            remote2client.waitForActivitySince(lastActivityClient);

            if (client2remote.isIdleSince(lastActivityClient))
               break;
         }

         return true;
      }

      return false;
   }

   private static boolean isConnectionResetMessage(IOException e)
   {
      // Matching is by substring, and a null message is not a reset. "Connection reset" also
      // covers "Connection reset by peer".
      String message = e.getMessage();
      if (message != null)
      {
         if (message.indexOf("Connection reset by peer") != -1)
         {
            return true;
         }
         else if (message.indexOf("Connection reset") != -1)
         {
            return true;
         }
         else if (message.indexOf("Broken pipe") != -1)
         {
            return true;
         }
         else if (message.indexOf("Socket closed") != -1)
         {
            return true;
         }
      }

      return false;
   }

   private void handleIOException2(ProxyEvent event, IOException e)
         throws IOException
   {
      // Reset-type errors end the transaction as complete. Anything else is rethrown, and handle
      // reports it as a 503.
      if (isConnectionResetMessage(e))
      {
         event.setTransactionEndIfUnset(new Date());
         server.fireTransactionComplete(event);
      }
      else
      {
         throw e;
      }
   }

   /**
    * Narrower than isConnectionResetMessage: broken-pipe and socket-closed messages do not match
    * here.
    */
   private static boolean isConnectionResetException(SocketException e)
   {
      String message = e.getMessage();
      if (message != null
            && (message.indexOf("Connection reset by peer") != -1 || message
                  .indexOf("Connection reset") != -1))
      {
         return true;
      }

      return false;
   }

   private void handleSocketException(ProxyEvent event, SocketException e)
         throws SocketException
   {
      // A reset completes the transaction, and the end time is kept if already set. Other socket
      // errors are rethrown for reporting.
      if (isConnectionResetException(e))
      {
         markTransactionEnd(event);
         server.fireTransactionComplete(event);
      }
      else
      {
         throw e;
      }
   }

   /**
    * Reads a request head; the reader throws IOException (such as EOFException or SSLException)
    * without declaring it.
    */
   private static HttpFields readHeaderFields(HttpHeaderInputStream reader) throws IOException
   {
      return reader.readHeaders(true);
   }

   /**
    * Keeps the first end time recorded, so later error paths do not move it.
    */
   private static void markTransactionEnd(ProxyEvent event)
   {
      event.setTransactionEndIfUnset(new Date());
   }

   private void recordRequest(ProxyEvent event,
         HttpHeaderInputStream reader) throws IOException
   {
      HttpFields httpFields;

      // Blank lines before the head are skipped before parsing.
      reader.skipLeadingBlankLines();
      httpFields = reader.readHeaders(true);

      if (log.isDebugEnabled())
         log.debug("Received request {}", httpFields.getFirstLine());

      // Request-received fires before the header is attached, so those listeners see the start
      // time but not yet the header.
      event.setStartTime(new Date(httpFields
            .getReceiveTime()));
      server.fireRequestReceived(event);

      event.setRequestHeader(httpFields);
      event.setRequestHeaderSize((int) httpFields.getRawSize());
   }

   protected String readRequestLine(ProxyEvent event)
   {
      // The request header must be an HttpFields, which is cast here.
      event.setMethod(((HttpFields) event.getRequestHeader())
            .getRequestMethod());
      event.setProtocolVersion(((HttpFields) event.getRequestHeader())
            .getRequestProtocolVersion());
      return ((HttpFields) event.getRequestHeader())
            .getRequestString();
   }

   protected void setRequestUrl(ProxyEvent event, String url)
         throws ProxyException
   {
      URL u;

      try
      {
         // An absolute URL parses directly. Only a target starting with "/" gets the fallback
         // below.
         u = UrlUtil.newUrl(url);
      }
      catch (MalformedURLException exception)
      {
         if (!url.startsWith("/"))
            throw new ProxyException("Malformed request URL \"" + url + "\"");

         if (this.server.isTransparent() || this.server.isRelativeUrlAllowed())
         {
            Fields hdrs = event.getRequestHeader();
            String host = hdrs.getHost();
            String scheme = upgradeScheme("http", hdrs);
            String urlString = scheme + "://" + host + url;

            try
            {
               u = UrlUtil.newUrl(urlString);
            }
            catch (MalformedURLException exception2)
            {
               throw new ProxyException("Malformed request URL \"" + urlString
                     + "\"");
            }
         }
         else
            throw new ProxyException("Malformed request URL \"" + url
                  + "\". Consider enabling Transparent proxying.");
      }

      event.setProtocol(u.getProtocol());
      event.setHost(u.getHost());
      event.setPort(u.getPort());
      event.setFile(u.getFile());
      // The default port comes from the URL's protocol, not from its explicit port.
      event.setDefaultPort(UrlUtil.getPortOf(u));

      if (u.getFile().length() == 0)
         event.setPath("/");
   }

   /**
    * Called by both handle and handleTunnelledRequest before request-headers fires. Here it does
    * nothing.
    */
   protected void onRequestHeaders(ProxyEvent event)
   {
      // no-op
   }
}
