/*
 * Turns proxy callbacks into RecordedTransaction records in the Session2 that getSession supplies.
 * Each ProxyEvent carries its transaction in the "com.solsavo.model.Transaction" attribute.
 * beginTransaction creates that transaction once, normally when the request URL arrives. Later
 * callbacks fetch it through getOrCreateTransaction, pass it to the matching TransactionFiller
 * method and, for headers, request matching and completion, also call the session.
 * cancelTransaction stores a sentinel in the attribute so later callbacks find nothing to record,
 * and tunnelled events whose transaction is no longer under the current session get a fresh one
 * there.
 */
package com.solsavo.model;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

public abstract class AbstractTransactionListener implements ProxyListener {

    /**
     * Sentinel that cancelTransaction stores in the event attribute and that is compared by
     * identity. Because it is non-null, beginTransaction never replaces it, so a cancelled event
     * is not recorded again.
     */
    private static final Object NO_TRANSACTION = new Object();

    /**
     * Session that new transactions are added to; when it returns null, beginTransaction records
     * nothing.
     */
    protected abstract Session2 getSession();

    /**
     * Returns the event's transaction, or null when none was begun or the event was cancelled. It
     * creates a transaction only for a tunnel event whose existing transaction sits outside the
     * current session.
     */
    private RecordedTransaction getOrCreateTransaction(ProxyEvent event) {
        Object attribute = event.getAttribute("com.solsavo.model.Transaction");
        if (attribute == NO_TRANSACTION)
            return null;
        RecordedTransaction transaction = (RecordedTransaction) attribute;
        // A tunnelled transaction that belongs to another session (or to none) is
        // restarted in the current session
        if (transaction != null && event.isTunnel()) {
            Session2 session = getSession();
            Session2 transactionSession = null;
            // Walks up the parent chain to the nearest Session2; a transaction with no Session2
            // above it leaves transactionSession null.
            for (ModelNode2 parent = transaction.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof Session2) {
                    transactionSession = (Session2) parent;
                    break;
                }
            }
            // Restarts only when a current session exists to hold the new record; with no session
            // the old transaction is returned unchanged.
            if (session != null && session != transactionSession) {
                transaction = new RecordedTransaction(event.getConnection());
                event.setAttribute("com.solsavo.model.Transaction", transaction);
                String note = transactionSession == null
                        ? "Transaction began prior to session being cleared, body content transmitted before the session clear has not been captured"
                        : "Transaction began in another session, body content transmitted prior to this session starting has not been captured";
                event.addToListAttribute("com.solsavo.NOTES", note);
                TransactionFiller.populateFromEvent(transaction, event);
                session.addTransaction(transaction);
            }
        }
        return transaction;
    }

    /**
     * Creates the event's transaction and adds it to the session, returning true only when it made
     * one. It returns false when there is no session or when the attribute is already set,
     * including by the cancel sentinel.
     */
    final boolean beginTransaction(ProxyEvent event) {
        Session2 session = getSession();
        if (session != null) {
            // Initialize at the beginning so all subsequent events will operate
            // against the same object.
            synchronized (event) {
                // The check and the set happen under the same event lock that cancelTransaction
                // takes, so two callbacks on one event cannot both create a transaction.
                if (event.getAttribute("com.solsavo.model.Transaction") != null)
                    return false;
                RecordedTransaction transaction = new RecordedTransaction(event.getConnection());
                event.setAttribute("com.solsavo.model.Transaction", transaction);
                TransactionFiller.populateFromEvent(transaction, event);
                session.addTransaction(transaction);
            }
            return true;
        }
        return false;
    }

    @Override
    public void connectionEstablished(Connection connection) {
    }

    @Override
    public void connectionTerminated(Connection connection) {
    }

    @Override
    public void transactionConnect(ProxyEvent event) {
    }
    
    @Override
    public void receivedRequestAddress(ProxyEvent event) {
        // Events flagged with the test attribute start their transaction here, before any URL.
        // CONNECT requests are instead passed, with this listener and the event, to a ConnectTask
        // on the background executor.
        if (event.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
            beginTransaction(event);
        } else if ("CONNECT".equals(event.getMethod())) {
            BackgroundExecutor.execute(new ConnectTask(this, event));
        }
    }
    
    @Override
    public void receivedRequestURL(ProxyEvent event) {
        // Usual start of a transaction; a second call for the same event returns false and changes
        // nothing.
        beginTransaction(event);
    }
    
    @Override
    public void receivedRequestHeader(ProxyEvent event) {
        // From here on, callbacks act only when an earlier begin left a transaction; null, from no
        // begin or from a cancel, makes them do nothing.
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.populateRequestEvent(transaction, event);
            getSession().recordRequest(transaction);
        }
    }

    @Override
    public void resolvingRemote(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null)
            TransactionFiller.populateOnClose(transaction, event);
    }

    @Override
    public void connectingToRemote(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null)
            TransactionFiller.populateOnError(transaction, event);
    }

    @Override
    public void connectedToRemote(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null)
            TransactionFiller.populateOnRefresh(transaction, event);
    }

    @Override
    public void receivingRequestBody(ProxyEvent event, byte[] buffer, int length) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.appendRequestBody(transaction, event, buffer, length);
        }
    }

    @Override
    public void receivedRequest(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.recordRequestBuffer(transaction, event);
            // Once the whole request is captured, the session is asked for a matching transaction
            // and, when one is found, links the two.
            RecordedTransaction other = getSession().findMatchingTransaction(transaction);
            if (other != null) {
                getSession().linkTransactions(transaction, other);
            }
        }
        
    }
    
    @Override
    public void receivedResponseHeader(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.populateResponseEvent(transaction, event);
            getSession().updateTransaction(transaction);
        }
    }

    @Override
    public void receivingResponseBody(ProxyEvent event, byte[] buffer, int length) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        // Response body can arrive for an event that never got a begin. A cancelled event still
        // yields null after the retry because beginTransaction will not replace the sentinel, so
        // its body is dropped.
        if (transaction == null) {
            // No transaction has been started for this event yet, so start one now
            beginTransaction(event);
            // Fetched again because beginTransaction returns only a flag, not the transaction.
            transaction = getOrCreateTransaction(event);
        }
        if (transaction != null)
            TransactionFiller.appendResponseBody(transaction, event, buffer, length);
    }

    @Override
    public void receivedResponse(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.recordResponseBuffer(transaction, event);
        }
    }

    @Override
    public void webSocketEstablished(ProxyEvent event) {
        if (getOrCreateTransaction(event) != null) {
            TransactionFiller.noOp();
        }
    }

    @Override
    public void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.recordClientWebSocketMessage(transaction, message);
        }
    }

    @Override
    public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.recordServerWebSocketMessage(transaction, message);
        }
    }
    
    @Override
    public void requestWebSocketMessageParsingAborted(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.onClientWebSocketAborted(transaction, event);
        }
    }
    
    @Override
    public void responseWebSocketMessageParsingAborted(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.onServerWebSocketAborted(transaction, event);
        }
    }
    
    /**
     * Fills the final state through finishTransaction and then updates the session;
     * transactionException and transactionBlocked both end here.
     */
    @Override
    public void transactionComplete(ProxyEvent event) {
        RecordedTransaction transaction = getOrCreateTransaction(event);
        if (transaction != null) {
            TransactionFiller.finishTransaction(transaction, event);
            getSession().updateTransaction(transaction);
        }
    }

    @Override
    public void transactionException(ProxyEvent event) {
        // When the failure comes before any transaction exists, beginTransaction creates one and
        // receivedResponse stores whatever response buffer the event holds, so the failed exchange
        // still gets a record. Completion runs in either case.
        if (beginTransaction(event))
            receivedResponse(event);
        transactionComplete(event);
    }
    
    @Override
    public void transactionBlocked(ProxyEvent event) {
        // Blocked transactions take the same path as failed ones.
        transactionException(event);
    }
    
    @Override
    public void cancelTransaction(ProxyEvent event) {
        // Mark the event so that no transaction is recorded for it, detaching any that already exists
        synchronized (event) {
            // Runs under the same lock as beginTransaction. A begin therefore either finishes
            // first, and its transaction is detached here, or sees the sentinel afterwards and
            // does nothing.
            Object attribute = event.getAttribute("com.solsavo.model.Transaction");
            if (attribute == null) {
                event.setAttribute("com.solsavo.model.Transaction", NO_TRANSACTION);
            } else if (attribute != NO_TRANSACTION) {
                RecordedTransaction transaction = (RecordedTransaction) attribute; 
                event.setAttribute("com.solsavo.model.Transaction", NO_TRANSACTION);
                // The sentinel is stored before detach is called; a repeated cancel finds the
                // sentinel and changes nothing.
                transaction.detach();
            }
        }
    }
}
