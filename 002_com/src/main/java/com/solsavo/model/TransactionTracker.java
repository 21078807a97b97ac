/*
 * Proxy listener that turns the proxy's per-transaction callbacks into updates on records held in
 * the session returned by the subclass's getSession. beginTransaction creates a record, normally
 * on the request URL, and for CONNECT requests through a scheduled task. Later callbacks resolve
 * the record and pass it to EventAttributes to record each stage, while the session indexes the
 * record and links it to a referrer. Cancelling stores a marker on the event, so no record is
 * created or resolved after that. beginTransaction and cancelTransaction both lock the event, so
 * only one of them decides the attribute's value at a time.
 */
package com.solsavo.model;

import com.app.common.util.TaskScheduler;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Date;

/**
 * Builds TransactionRecords in the current session from proxy callbacks. Each event carries its
 * record in the "com.solsavo.model.Transaction" attribute, and every later callback looks it
 * up there.
 */
public abstract class TransactionTracker implements ProxyListener {

    /**
     * Stored in place of a record after cancellation. It is non-null, so beginTransaction refuses
     * to start a record, and it is distinct from every real record.
     */
    private static final Object NO_TRANSACTION_MARKER = new Object();

    /**
     * Returns null for an event with no record or a cancelled event. Otherwise it returns the
     * event's record, which for a tunnel event may be replaced first by a fresh record in the
     * current session.
     */
    private TransactionRecord resolveTransaction(ProxyEvent event) {
        Object txn = event.getAttribute("com.solsavo.model.Transaction");
        if (txn == NO_TRANSACTION_MARKER) {
            return null;
        }
        if (txn != null) {
            TransactionRecord transactionRecord = (TransactionRecord) txn;
            // Only tunnel events are checked against the current session; other events keep their
            // original record even if it belongs to an older session.
            if (event.isTunnel()) {
                // A tunnel may outlive the session its transaction was recorded in
                Session2 currentSession = getSession();
                Session2 sessionFound = null;
                ModelNode2 parent = transactionRecord.getParent();
                // Walks up to the nearest Session2 ancestor. If there is none, sessionFound stays
                // null, and the note below treats that as the session having been cleared.
                while (parent != null) {
                    if (parent instanceof Session2) {
                        sessionFound = (Session2) parent;
                        break;
                    }
                    parent = parent.getParent();
                }
                // When the current session differs, a fresh record replaces the old one on the
                // event, so later callbacks update the new session, and a note about the
                // uncaptured body is added to the event's notes list. With no current session, the
                // old record is kept.
                if (currentSession != null && currentSession != sessionFound) {
                    transactionRecord = new TransactionRecord(event.getConnection());
                    event.setAttribute("com.solsavo.model.Transaction", transactionRecord);
                    String bodyNote = sessionFound == null ? "Transaction began prior to session being cleared, body content transmitted before the session clear has not been captured"
                            : "Transaction began in another session, body content transmitted prior to this session starting has not been captured";
                    event.addToListAttribute("com.solsavo.NOTES", bodyNote);
                    EventAttributes.initialize(transactionRecord, event);
                    currentSession.addToHierarchy(transactionRecord);
                }
            }

            return transactionRecord;
        }
        return null;
    }

    protected abstract Session2 getSession();

    /**
     * Returns true only when it created a record. It returns false with no session, or when the
     * event already holds a record or the cancel marker. The check and the set both happen under
     * the event's lock, so the scheduled CONNECT task and a later callback create at most one
     * record between them.
     */
    final boolean beginTransaction(ProxyEvent event) {
        Session2 session = getSession();
        if (session != null) {
            TransactionRecord transactionRecord;
            synchronized (event) {
                if (event.getAttribute("com.solsavo.model.Transaction") != null) {
                    return false;
                }
                transactionRecord = new TransactionRecord(event.getConnection());
                event.setAttribute("com.solsavo.model.Transaction", transactionRecord);
                EventAttributes.initialize(transactionRecord, event);
                session.addToHierarchy(transactionRecord);
            }
            return true;
        }
        return false;
    }

    @Override
    public void connectionEstablished(Connection connection) { /* no-op */
    }

    @Override
    public void connectionTerminated(Connection connection) { /* no-op */
    }

    @Override
    public void transactionConnect(ProxyEvent event) { /* no-op */
    }

    @Override
    public void receivedRequestAddress(ProxyEvent event) {
        // Test events begin their transaction at once on this thread; CONNECT requests begin
        // theirs through the scheduler, and other requests wait for receivedRequestURL.
        if (event.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
            beginTransaction(event);
        } else {
            if ("CONNECT".equals(event.getMethod())) {
                TaskScheduler.execute(new BeginTransactionTask(this, event));
            }
        }
    }

    @Override
    public void receivedRequestURL(ProxyEvent event) {
        // For most requests this creates the record; if a record or the cancel marker is already
        // present, nothing happens.
        beginTransaction(event);
    }

    @Override
    public void receivedRequestHeader(ProxyEvent event) {
        TransactionRecord transactionRecord;
        if ((transactionRecord = resolveTransaction(event)) != null) {
            EventAttributes.recordRequestHeader(transactionRecord, event);
            getSession().indexTransaction(transactionRecord);
        }
    }

    @Override
    public void resolvingRemote(ProxyEvent event) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordResolving(transaction, event);
        }
    }

    @Override
    public void connectingToRemote(ProxyEvent event) {
        TransactionRecord transactionRecord = resolveTransaction(event);
        if (transactionRecord != null) {
            EventAttributes.recordConnecting(transactionRecord, event);
        }
    }

    @Override
    public void connectedToRemote(ProxyEvent event) {
        TransactionRecord transactionRecord = resolveTransaction(event);
        if (transactionRecord != null) {
            EventAttributes.recordConnected(transactionRecord, event);
        }
    }

    @Override
    public void receivingRequestBody(ProxyEvent event, byte[] data, int count) {
        TransactionRecord transactionRecord = resolveTransaction(event);
        if (transactionRecord != null) {
            EventAttributes.recordRequestBody(transactionRecord, event, data, count);
        }
    }

    @Override
    public void receivedRequest(ProxyEvent event) {
        TransactionRecord transactionRecord = resolveTransaction(event);
        if (transactionRecord != null) {
            EventAttributes.recordRequest(transactionRecord, event);
            // The referrer lookup runs only after the full request is recorded; when none is
            // found, the record stays unlinked.
            TransactionRecord referrer = getSession().findReferrer(transactionRecord);
            if (referrer != null) {
                getSession().linkToReferrer(transactionRecord, referrer);
            }
        }
    }

    @Override
    public void receivedResponseHeader(ProxyEvent event) {
        TransactionRecord transaction;
        if ((transaction = resolveTransaction(event)) != null) {
            // Attached to its referrer before the response header is recorded, and
            // transactionComplete attaches it again at the end.
            getSession().attachToReferrer(transaction);
            EventAttributes.recordResponseHeader(transaction, event);
        }
    }

    @Override
    public void receivingResponseBody(ProxyEvent event, byte[] data, int count) {
        TransactionRecord transaction = resolveTransaction(event);
        // Response data can arrive for an event that has no record yet, so one is started here. If
        // the event was cancelled or there is no session, both lookups give null and the data is
        // not recorded.
        if (transaction == null) {
            beginTransaction(event);
            transaction = resolveTransaction(event);
        }
        if (transaction != null) {
            EventAttributes.recordResponseBody(transaction, event, data, count);
        }
    }

    @Override
    public void receivedResponse(ProxyEvent event) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordResponse(transaction, event);
        }
    }

    @Override
    public void webSocketEstablished(ProxyEvent event) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            // The resolved record only decides whether the call happens; the call receives neither
            // the record nor the event.
            EventAttributes.recordWebSocketEstablished();
        }
    }

    @Override
    public void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordRequestWebSocketMessage(transaction, message);
        }
    }

    @Override
    public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordResponseWebSocketMessage(transaction, message);
        }
    }

    @Override
    public void requestWebSocketMessageParsingAborted(ProxyEvent event) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordRequestParsingAborted(transaction, event);
        }
    }

    @Override
    public void responseWebSocketMessageParsingAborted(ProxyEvent event) {
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction != null) {
            EventAttributes.recordResponseParsingAborted(transaction, event);
        }
    }

    /**
     * Adds a completed child record under the resolved record, with its connection cleared and its
     * end time set to now. The event's attribute still points at the parent, so later callbacks
     * keep updating the parent.
     */
    @Override
    public void transactionContinues(ProxyEvent event) {
        Session2 session = getSession();
        if (session == null) {
            return;
        }
        TransactionRecord transaction = resolveTransaction(event);
        if (transaction == null) {
            return;
        }
        TransactionRecord newTransaction = new TransactionRecord(event.getConnection());
        EventAttributes.initialize(newTransaction, event);
        newTransaction.setEndTime(new Date());
        newTransaction.setStatus(ProxyEventStatus.COMPLETE);
        newTransaction.clearConnection();
        newTransaction.setParent(transaction);
        session.addToHierarchy(newTransaction);
    }

    @Override
    public void transactionComplete(ProxyEvent event) {
        TransactionRecord transactionRecord = resolveTransaction(event);
        if (transactionRecord != null) {
            EventAttributes.recordComplete(transactionRecord, event);
            getSession().attachToReferrer(transactionRecord);
        }
    }

    @Override
    public void transactionException(ProxyEvent event) {
        // An error or block can come before any record exists. In that case a record is begun and
        // the response recorded before completion, so the failed transaction still appears; when a
        // record already exists, only completion is recorded.
        if (beginTransaction(event)) {
            receivedResponse(event);
        }
        transactionComplete(event);
    }

    @Override
    public void transactionBlocked(ProxyEvent event) {
        // Handled exactly as an exception.
        transactionException(event);
    }

    @Override
    public void cancelTransaction(ProxyEvent event) {
        // Uses the same lock as beginTransaction, so a cancel and a begin on one event cannot
        // interleave. A record that already exists is detached, and in every case the marker
        // blocks any later begin.
        synchronized (event) {
            Object txn = event.getAttribute("com.solsavo.model.Transaction");
            if (txn == null) {
                event.setAttribute("com.solsavo.model.Transaction", NO_TRANSACTION_MARKER);
            } else if (txn != NO_TRANSACTION_MARKER) {
                TransactionRecord transactionRecord = (TransactionRecord) txn;
                event.setAttribute("com.solsavo.model.Transaction", NO_TRANSACTION_MARKER);
                transactionRecord.detach();
            }
        }
    }
}
