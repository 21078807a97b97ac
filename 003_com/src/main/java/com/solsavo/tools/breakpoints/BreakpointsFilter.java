/*
 * Pauses proxied traffic at configured breakpoints. update sorts the configuration's breakpoints
 * into request and response lists. The header callbacks test each event against those lists, mark
 * any match and turn on body buffering. The full-message callbacks then copy a marked event into a
 * RecordedTransaction, hand it to the tool and block the proxy thread until the transaction is
 * released. After that, the edited transaction is written back into the event; a held transaction
 * leaves the event as it was, and an aborted one fails the exchange with a ProxyException.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionFiller;
import com.solsavo.tools.CharlesToolFilter;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

final class BreakpointsFilter extends ProxyAdapter implements CharlesToolFilter {

  private final BreakpointsTool tool;
  private volatile List<Breakpoint> requestBreakpoints;
  private volatile List<Breakpoint> responseBreakpoints;

  BreakpointsFilter(BreakpointsTool tool) {
    super();

    this.tool = tool;
  }

  @Override
  public final void update(ConfigInitializer initializer) {
    BreakpointsConfiguration configuration = (BreakpointsConfiguration) initializer;

    List<Breakpoint> requests = new ArrayList<>();
    List<Breakpoint> responses = new ArrayList<>();

    // Only enabled breakpoints with a location are kept. One with both isRequest and isResponse
    // set goes into both lists, and one with neither goes into none.
    for (Breakpoint breakpoint : configuration.getBreakpoints()) {
      if (breakpoint.isEnabled() && breakpoint.getLocation() != null) {
        if (breakpoint.isRequest()) {
          requests.add(breakpoint);
        }

        if (breakpoint.isResponse()) {
          responses.add(breakpoint);
        }
      }
    }

    // Fresh lists are filled first and then published to the volatile fields, so proxy threads
    // never read a half-built list.
    requestBreakpoints = requests;
    responseBreakpoints = responses;
  }

  @Override
  public final int getOrder() {
    return Integer.MAX_VALUE - 1;
  }

  /**
   * Writes the possibly edited transaction back into the live event. The local named response
   * holds the body for either side: the request body for REQUEST, the raw response body for
   * RESPONSE.
   */
  private static void applyTransaction(BreakpointTransaction breakpoint, ProxyEvent event) {
    RecordedTransaction exchange = breakpoint.getExchange();
    byte[] response;

    switch (breakpoint.getSide()) {
      case REQUEST:
        boolean isProxyRequest = isProxyRequest(event);
        HttpFields requestHeader = (HttpFields) exchange.getRequestHeader();
        // For a proxy-style request line, protocol, host and port come from the event and the last
        // argument is true; otherwise they come from the transaction and it is false.
        if (isProxyRequest) {
          requestHeader.setRequestFields(exchange.getMethod(), event.getProtocol(), event.getHost(), event.getPort(),
              exchange.getFile(), exchange.getProtocolVersion(), true);
        } else {
          requestHeader.setRequestFields(exchange.getMethod(), exchange.getProtocol(), exchange.getHost(), exchange.getPort(),
              exchange.getFile(), exchange.getProtocolVersion(), false);
        }
        response = exchange.getRequestBody();
        break;

      case RESPONSE:
        response = exchange.getResponseRawBody();
        break;

      default:
        throw new IllegalArgumentException("Unsupported side: " + breakpoint.getSide());
    }

    // Populate the proxy event from the exchange...

    event.setMethod(exchange.getMethod());
    event.setFile(exchange.getFile());
    event.setProtocolVersion(exchange.getProtocolVersion());
    // The event gets clone() results of the headers, not the transaction's own header objects.
    event.setRequestHeader(exchange.getRequestHeader() != null ? exchange.getRequestHeader().clone() : null);
    event.setResponseHeader(exchange.getResponseHeader() != null ? exchange.getResponseHeader().clone() : null);

    if (response != null) {
      event.setReceivingBuffer(response);      // Set the body
      event.setReceivingBufferLength(response.length);

    } else {
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
    }
  }

  private static boolean isProxyRequest(ProxyEvent e) {
    Fields rh = e.getRequestHeader();

    if (rh instanceof HttpFields && !(rh instanceof Http2Fields)) {
      try {
        return !((HttpFields) rh).getRequestString().startsWith("/");
      } catch (Exception x) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Finds breakpoints whose location matches the event. A non-empty scheme must then equal the
   * event's method ignoring case, so "post" matches POST. An empty or null scheme matches any
   * method. The first breakpoint that passes returns true.
   */
  private static boolean matches(ProxyEvent event, List<Breakpoint> breakpoints) {
    final Location location = event.toLocation();
    final Collection matches = HostMatcher.findMatches(location, breakpoints);
    if (!matches.isEmpty()) {
      for (Breakpoint breakpoint : (Collection<Breakpoint>) matches) {
        if (breakpoint.getScheme() != null && breakpoint.getScheme().length() > 0) {
          if (event.getMethod() != null && event.getMethod().equalsIgnoreCase(breakpoint.getScheme())) {
            return true;
          }
        } else {
          return true;   // a breakpoint without a "scheme" matches any method
        }
      }
    }
    return false;
  }

  @Override
  public final void receivedRequestHeader(ProxyEvent event) {
    // A match only marks the event and buffers the request body, so receivedRequest later has the
    // whole body.
    if (matches(event, requestBreakpoints)) {
      markEvent(event);

      event.setBufferRequestBody();
    }
  }

  @Override
  public final void receivedRequest(ProxyEvent event) throws ProxyException {
    if (isMarked(event)) {
      // Removing the mark keeps a request match from also triggering receivedResponse, which
      // checks the same attribute.
      event.removeAttribute("Mark of the Breakpoint filter");

      RecordedTransaction exchange = new RecordedTransaction();
      TransactionFiller.populateFromEvent(exchange, event);
      exchange.setRequestBody(event.getReceivingBuffer());

      BreakpointTransaction breakpoint = new BreakpointTransaction(exchange, TransactionSide.REQUEST);
      tool.openBreakpoint(breakpoint);

      awaitRelease(breakpoint);

      // Held leaves the event untouched, aborted throws, and otherwise the edits are applied.
      if (!breakpoint.isHeld() && !breakpoint.isAborted()) {
        applyTransaction(breakpoint, event);

      } else if (breakpoint.isAborted()) {
        throw new ProxyException("Request aborted by breakpoint");
      }
    }
  }

  @Override
  public final void receivedResponseHeader(ProxyEvent event) {
    if (matches(event, responseBreakpoints)) {
      markEvent(event);

      event.setBufferResponseBody();
      // The decoded response body is requested too, so the breakpoint receives the body in decoded
      // form.
      event.setWantResponseBodyDecoded();
    }
  }

  @Override
  @SneakyThrows
  public final void receivedResponse(ProxyEvent event) {
    if (isMarked(event)) {
      event.removeAttribute("Mark of the Breakpoint filter");

      RecordedTransaction exchange = new RecordedTransaction();
      TransactionFiller.populateFromEvent(exchange, event);
      exchange.setResponseBody(event.getReceivingBuffer());

      BreakpointTransaction breakpoint = new BreakpointTransaction(exchange, TransactionSide.RESPONSE);
      tool.openBreakpoint(breakpoint);

      awaitRelease(breakpoint);

      if (!breakpoint.isHeld() && !breakpoint.isAborted()) {
        applyTransaction(breakpoint, event);

      } else if (breakpoint.isAborted()) {
        throw new ProxyException("Response aborted by breakpoint");
      }
    }
  }

  /**
   * Waits on the transaction's own monitor, which ReleaseAction locks around release and
   * notifyAll. isReleased is rechecked after every wake-up, and an interrupt is swallowed, so the
   * thread keeps waiting.
   */
  private static void awaitRelease(BreakpointTransaction breakpoint) {
    synchronized (breakpoint) {
      while (!breakpoint.isReleased()) {
        try {
          breakpoint.wait();

        } catch (InterruptedException x) {
          // Keep waiting until the breakpoint is released
        }
      }
    }
  }

  private void markEvent(ProxyEvent event) {
    event.setAttribute(MARK_ATTRIBUTE, Boolean.TRUE);

    event.addTag(tool.getName());
  }

  private static boolean isMarked(ProxyEvent event) {
    return Boolean.TRUE.equals(event.getAttribute(MARK_ATTRIBUTE));
  }

  /**
   * Same text as the literal passed to removeAttribute in both full-message callbacks, so all of
   * them name one attribute.
   */
  private static final String MARK_ATTRIBUTE = "Mark of the Breakpoint filter";

}
