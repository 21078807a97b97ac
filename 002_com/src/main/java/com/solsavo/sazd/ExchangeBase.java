/*
 * Replays a recorded transaction through the proxy as a new event, over HTTP/1 or HTTP/2. Both
 * paths create a timestamped event and fill it from the record. In initEvent they fire the start,
 * request, headers and ready notifications. They then take a connection from the ConnectionManager
 * and drive a RequestExchange. Reset or broken-pipe failures end the event as a lost connection,
 * other failures end and finish it with the exception attached, and every failure is rethrown.
 * Subclasses may hook onRequest, which runs before any notification.
 */
package com.solsavo.sazd;

import com.solsavo.model.EventAttributes;
import com.solsavo.model.NameValuePair;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyServer;
import com.xk72.proxy.http.HttpRelayHandler;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.http.RequestExchange;
import com.xk72.proxy.http2.PooledHttp2Connection;
import com.xk72.proxy.http2.StreamResult;
import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.HttpHeaderWriter;
import com.xk72.proxy.io.NullOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Date;

import lombok.SneakyThrows;

public abstract class ExchangeBase {
  /**
   * Hook called first in initEvent, before notifyStart; it does nothing here.
   */
  protected void onRequest(final TransactionRecord tr, final ProxyEventSource ctx, final ProxyEvent tvx) {
  }

  /**
   * The loop exists only to retry: each pass builds a fresh event and ends by returning it or
   * throwing.
   */
  protected final ProxyEvent exchangeHttp1(final TransactionRecord tr, final ConnectionManager handler) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
    while (true) {
      final ProxyServer.ServerContext ctx = handler.getProxyContext();
      final ProxyEvent tvx = createEvent(ctx, handler.isHttp2Enabled());

      try {
        initEvent(tvx, tr, ctx);

        final ExchangeState resp = handler.acquire(tvx);
        final HttpRelayHandler h = resp.getResponse();

        final boolean keepAlive;
        try {
          final InputStream in = tr.getRequestBodyStream();
          // A record without a body stream sends no body, so the exchange gets a null input.
          final FrameInput req = (in != null)? new FrameInput(in) : null;
          // Header output is written to a NullOutput rather than to a client.
          final HttpHeaderWriter out = new HttpHeaderWriter(new NullOutput());
          // An exchange result of 1 marks the connection reusable; any other value has it released
          // without keep-alive below.
          keepAlive = new RequestExchange(ctx, tvx, req, out, h, ctx.openConnection(tvx.getHost(), tvx.getRemoteAddress(), tvx.getProtocol()), false).exchange() == 1;
        } catch (RemoteServerClosedConnectionException ex1) {
          // Released with false so the failed connection is not marked for reuse before retrying
          // or rethrowing.
          ConnectionManager.release(resp, false);
          if (tvx.isKeptAlive()) {
            // the server closed a kept-alive connection; retry the request
            continue;
          }
          throw ex1;
        } catch (Throwable ex2) {
          // Any other failure also releases the handle as not reusable before reaching the outer
          // handlers.
          ConnectionManager.release(resp, false);
          throw ex2;
        }

        ConnectionManager.release(resp, keepAlive);
        return tvx;
      } catch (SocketException ex1) {
        try {
          // A reset message counts as a lost connection; any other socket error is rethrown by the
          // helper and recorded as a failure here.
          handleSocketFailure(ctx, tvx, ex1);
        } catch (SocketException ex2) {
          recordFailure(ctx, tvx, ex2);
        }
        throw ex1;
      } catch (IOException ex1) {
        try {
          // Reset or broken-pipe messages are reported as a lost connection; otherwise the helper
          // rethrows and the failure is recorded.
          handleIoFailure(ctx, tvx, ex1);
        } catch (IOException ex2) {
          recordFailure(ctx, tvx, ex1);
        }
        throw ex1;
      } catch (ProxyException ex1) {
        recordFailure(ctx, tvx, ex1);
        throw ex1;
      }
    }
  }

  @SneakyThrows
  protected final ProxyEvent exchangeHttp2(final TransactionRecord tr, final ConnectionManager handler) {
    final ProxyServer.ServerContext2 ctx = handler.getProxyContext();
    ProxyEvent tvx = createEvent(ctx, handler.isHttp2Enabled());

    try {
      initEvent(tvx, tr, ctx);

      final PooledHttp2Connection manager = handler.http2Connection(tvx);
      // The raw body is passed only when the record has one; otherwise the stream opens with null.
      final StreamResult result = manager.newStream((tr.hasRequestBody())? tr.getRawRequestBody() : null);

      try {
        result.getHandler().attachEvent(tvx);
        result.getHandler().start();

        new RequestExchange(ctx, tvx, (tr.hasRequestBody())? result.getInput() : null, result.getOutput(), result.getHandler(), false, false).exchange();
      } finally {
        // completeBody runs even when the exchange throws.
        result.completeBody();
      }
      return tvx;
    } catch (SocketException ex1) {
      try {
        handleSocketFailure(ctx, tvx, ex1);
      } catch (SocketException ex2) {
        recordFailure(ctx, tvx, ex2);
      }
      throw ex1;
    } catch (IOException ex1) {
      try {
        handleIoFailure(ctx, tvx, ex1);
      } catch (IOException ex2) {
        recordFailure(ctx, tvx, ex1);
      }
      throw ex1;
    } catch (ProxyException ex1) {
      recordFailure(ctx, tvx, ex1);
      throw ex1;
    }
  }

  /**
   * The message text decides the case, and a null message always rethrows.
   */
  private static void handleIoFailure(final ProxyEventSource ctx, final ProxyEvent tvx, final IOException ex) throws IOException {
    final String msg = ex.getMessage();
    if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
      markEnded(tvx);
      ctx.connectionLost(tvx);
    } else if (msg != null && msg.indexOf("Broken pipe") != -1) {
      markEnded(tvx);
      ctx.connectionLost(tvx);
    } else throw ex;
  }

  /**
   * Any message containing "Connection reset", which includes the "by peer" form, ends the event
   * as lost; a null message rethrows.
   */
  private static void handleSocketFailure(final ProxyEventSource ctx, final ProxyEvent tvx, final SocketException ex) throws SocketException {
    final String msg = ex.getMessage();
    if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
      markEnded(tvx);
      ctx.connectionLost(tvx);
    } else if (msg != null && msg.indexOf("Connection reset") != -1) {
      markEnded(tvx);
      ctx.connectionLost(tvx);
    } else throw ex;
  }

  private static void recordFailure(final ProxyEventSource ctx, final ProxyEvent tvx, final Exception ex) {
    // Events without a start time are left untouched, neither ended nor finished.
    if (tvx.getStartTime() == null) return;

    markEnded(tvx);
    tvx.setException(ex);

    ctx.finish(tvx);
  }

  private static void markEnded(final ProxyEvent tvx) {
    // An end time already set is kept, so a later failure does not move it.
    tvx.setTransactionEndIfUnset(new Date());
  }

  private static ProxyEvent createEvent(final ProxyEventSource ctx, final boolean enableHttp2) {
    final ProxyEvent tvx = new ProxyEvent(ctx);
    tvx.setStartTime(new Date());
    // With HTTP/2 enabled, the event carries a Select=true list attribute.
    if (enableHttp2) tvx.addToListAttribute(EventAttributes.SELECT, new NameValuePair("Select", Boolean.TRUE));
    return tvx;
  }

  private void initEvent(final ProxyEvent tvx, final TransactionRecord tr, final ProxyEventSource ctx) {
    onRequest(tr, ctx, tvx);

    ctx.notifyStart(tvx);

    tvx.setMethod(tr.getMethod());
    tvx.setProtocol(tr.getProtocol());
    tvx.setHost(tr.getHost());
    tvx.setPort(tr.getPort());
    tvx.setFile(tr.getFile());

    tvx.setProtocolVersion(tr.getProtocolVersion());
    tvx.setRequestHeader((tr.getRequestHeader() != null)? tr.getRequestHeader().clone() : null);
    tvx.setDefaultPort(defaultPortOf(tr));

    // These three notifications fire only after every field is set, in request, headers, ready
    // order.
    ctx.notifyRequest(tvx);
    ctx.notifyHeaders(tvx);
    ctx.notifyReady(tvx);
  }

  private static int defaultPortOf(final TransactionRecord tr) {
    // A protocol name that Protocol does not recognise yields -1 instead of a port.
    return Protocol.find(tr.getProtocol()).map(Protocol::defaultPort).orElse(-1);
  }
}
