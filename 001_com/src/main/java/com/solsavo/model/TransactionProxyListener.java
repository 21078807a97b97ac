package com.solsavo.model;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

/**
 * Captures proxy progress events into the current recording session.
 * <p>
 * Each event carries a {@link ProxyEvent}; this class attaches a
 * {@link TransactionRecord} to the event as an attribute and forwards the
 * event to the {@link TransactionUpdater} to populate it. Connection-level
 * callbacks are no-ops.
 */
public abstract class TransactionProxyListener implements ProxyListener {

  /**
   * Identity sentinel marking a cancelled transaction; null means no transaction has been begun
   * yet.
   */
  private static final Object NO_TRANSACTION = new Object();

  /**
   * Resolves the recorded exchange associated with a proxy event.
   * <p>
   * The exchange is read from the event's transaction attribute. If the
   * attribute holds the {@link #NO_TRANSACTION} sentinel (the transaction
   * was cancelled), {@code null} is returned. For tunnelled transactions the
   * exchange must belong to the current session; if it does not, a fresh
   * exchange is created, attached to the event and recorded into the current
   * session, with a note explaining that earlier body content was not
   * captured.
   *
   * @param event the proxy event under inspection.
   * @return the resolved {@link TransactionRecord}, or {@code null} if none
   *         is attached or the transaction was cancelled.
   */
  private TransactionRecord resolveTransaction(final ProxyEvent event) {
    // A non-null attribute that is neither the sentinel nor a TransactionRecord fails the cast
    // below.
    final Object lookup = event.getAttribute("com.solsavo.model.TransactionRecord");
    if (lookup == NO_TRANSACTION) {
      return null;
    }
    TransactionRecord exchange = (TransactionRecord) lookup;
    if (exchange != null && event.isTunnel()) {
      // for tunneled connections, we need to instantiate a new transaction for this session
      final Session2 session = currentSession();
      final ModelNode2 parent = exchange.getParent();
      Session2 exchangeSession = null;
      // Walk up the parents to find the session that owns the exchange; it stays null if the
      // exchange has been detached from any session.
      ModelNode2 cursor = parent;
      while (cursor != null) {
        if (cursor instanceof Session2 session2) {
          exchangeSession = session2;
          break;
        }
        cursor = cursor.getParent();
      }
      // Compared by identity, so a different Session2 instance, including after a clear, gets a
      // fresh exchange.
      if (session != null && session != exchangeSession) {
        exchange = new TransactionRecord(event.getConnection());
        event.setAttribute("com.solsavo.model.TransactionRecord", exchange);
        String warning;
        if (exchangeSession == null) {
          // connection which started prior to a clear
          warning = "Transaction began prior to session being cleared, body content transmitted before the session clear has not been captured";
        } else {
          warning = "Transaction began in another session, body content transmitted prior to this session starting has not been captured";
        }
        // The note is added before populating, so populateTransaction can carry it into the new
        // exchange.
        event.addToListAttribute("com.solsavo.NOTES", warning);
        TransactionUpdater.populateTransaction(exchange, event);
        session.recordTransaction(exchange);
      }
    }
    return exchange;
  }

  /**
   * Returns the {@link Session2} that should receive newly
   * recorded exchanges, or {@code null} if no recording is currently
   * active.
   */
  protected abstract Session2 currentSession();

  /**
   * Opens a new transaction, attaching a fresh {@link TransactionRecord}
   * to the event and recording it into the current session.
   * <p>
   * The recording session is resolved via {@link #currentSession()}; if
   * no session is active, the event is ignored. If the event already
   * has a transaction attached, this call is a no-op.
   *
   * @param event the proxy event opening the transaction.
   * @return true if a new transaction was started, false if recording
   *         was not active or the event already had one.
   */
  final boolean beginTransaction(final ProxyEvent event) {
    final Session2 session = currentSession();
    if (session != null) {
      // The check and the attach run under the event's monitor, so two callers cannot both attach
      // an exchange. cancelTransaction locks the same monitor.
      synchronized (event) {
        final Object attribute = event.getAttribute("com.solsavo.model.TransactionRecord");
        // A cancelled event holds the sentinel, which is not null, so it is never restarted here.
        if (attribute == null) {
          final TransactionRecord exchange = new TransactionRecord(event.getConnection());
          event.setAttribute("com.solsavo.model.TransactionRecord", exchange);
          TransactionUpdater.populateTransaction(exchange, event);
          session.recordTransaction(exchange);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void connectionEstablished(final Connection connection) {
  }

  @Override
  public void connectionTerminated(final Connection connection) {
  }

  @Override
  public void transactionConnect(final ProxyEvent event) {
  }

  @Override
  public void receivedRequestAddress(final ProxyEvent event) {
    // Test events begin at the address stage. Plain CONNECT requests are passed to an
    // EventTimerTask on the background executor instead of being begun here.
    if (event.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
      beginTransaction(event);
    } else if ("CONNECT".equals(event.getMethod())) {
      BackgroundExecutor.execute(new EventTimerTask(this, event));
    }
  }

  @Override
  public void receivedRequestURL(final ProxyEvent event) {
    // Ordinary transactions begin once the URL is known; later events find the exchange through
    // the attribute.
    beginTransaction(event);
  }

  @Override
  public void receivedRequestHeader(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.populateRequest(exchange, event);
      // Indexed only after the request header is populated, so the URL key is complete.
      final Session2 session = currentSession();
      if (session != null) {
        session.indexTransaction(exchange);
        session.moveTunnelToHost(exchange);
      }
    }
  }

  @Override
  public void resolvingRemote(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.populateOnStart(exchange, event);
    }
  }

  @Override
  public void connectingToRemote(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.populateOnUpdate(exchange, event);
    }
  }

  @Override
  public void connectedToRemote(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.populateOnComplete(exchange, event);
    }
  }

  @Override
  public void receivingRequestBody(final ProxyEvent event, final byte[] buffer, final int bytes) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.appendRequestBody(exchange, event, buffer, bytes);
    }
  }

  @Override
  public void receivedRequest(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.setRequestBuffer(exchange, event);
      // linking transactions by referer header
      final Session2 session = currentSession();
      final TransactionRecord referrer = session != null ? session.findReferrer(exchange) : null;
      if (referrer != null) {
        session.linkTransactions(exchange, referrer);
      }
    }
  }

  @Override
  public void receivedResponseHeader(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      // Runs before the response is populated, so it sees the response header as it stood before
      // this event.
      final Session2 session = currentSession();
      if (session != null) {
        session.applyHtmlReferrer(exchange);
      }
      TransactionUpdater.populateResponse(exchange, event);
    }
  }

  @Override
  public void receivingResponseBody(final ProxyEvent event, final byte[] buffer, final int bytes) {
    TransactionRecord exchange = resolveTransaction(event);
    if (exchange == null) {
      // no transaction attached yet, so start one
      beginTransaction(event);
      exchange = resolveTransaction(event);
    }
    if (exchange != null) {
      TransactionUpdater.appendResponseBody(exchange, event, buffer, bytes);
    }
  }

  @Override
  public void receivedResponse(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.setResponseBuffer(exchange, event);
    }
  }

  @Override
  public void webSocketEstablished(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.noOp();
    }
  }

  @Override
  public void receivingRequestWebSocketMessage(final ProxyEvent event, final WebSocketMessage message) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.addClientWebSocketMessage(exchange, message);
    }
  }

  @Override
  public void receivingResponseWebSocketMessage(final ProxyEvent event, final WebSocketMessage message) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.addServerWebSocketMessage(exchange, message);
    }
  }

  @Override
  public void requestWebSocketMessageParsingAborted(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.addClientParseAbortedNote(exchange, event);
    }
  }

  @Override
  public void responseWebSocketMessageParsingAborted(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.addServerParseAbortedNote(exchange, event);
    }
  }

  @Override
  public void transactionComplete(final ProxyEvent event) {
    final TransactionRecord exchange = resolveTransaction(event);
    if (exchange != null) {
      TransactionUpdater.populateOnTerminate(exchange, event);
      final Session2 session = currentSession();
      if (session != null) {
        session.moveTunnelToHost(exchange);
        session.applyHtmlReferrer(exchange);
      }
    }
  }

  @Override
  public void transactionException(final ProxyEvent event) {
    // A transaction begun only because of the exception is given its response buffer before it
    // completes. One that already existed goes straight to completion.
    if (beginTransaction(event)) {
      receivedResponse(event);
    }
    transactionComplete(event);
  }

  @Override
  public void transactionBlocked(final ProxyEvent event) {
    // defer to exception handling
    transactionException(event);
  }

  @Override
  public void cancelTransaction(final ProxyEvent event) {
    synchronized (event) {
      final Object attribute = event.getAttribute("com.solsavo.model.TransactionRecord");
      // Storing the sentinel stops a later beginTransaction from attaching an exchange.
      if (attribute == null) {
        // cancelling before starting
        event.setAttribute("com.solsavo.model.TransactionRecord", NO_TRANSACTION);
      } else if (attribute != NO_TRANSACTION) {
        // we have a transaction, remove it
        final ModelNode2 transaction = (TransactionRecord) attribute;
        // The sentinel is stored before the node is removed, so later events resolve to null
        // rather than to a detached exchange.
        event.setAttribute("com.solsavo.model.TransactionRecord", NO_TRANSACTION);
        transaction.remove();
      }
    }
  }

}
