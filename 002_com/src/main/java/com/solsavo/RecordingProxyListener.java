/*
 * Forwards every per-transaction proxy callback to a listener chosen for that transaction, so
 * recording can be switched per event or per session. listenerFor makes the choice again on each
 * callback, reading attributes on the event and the shared ChangeTarget's recordingSession and
 * recordingListener fields. Connection open and close callbacks are dropped. When no recorder
 * applies, events go to a single ProxyAdapter kept as a pass-through.
 */
package com.solsavo;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Objects;

final class RecordingProxyListener implements ProxyListener {

    private ChangeTarget config;
    /**
     * One adapter instance, shared by every transaction that should not be recorded.
     */
    private final ProxyAdapter passThrough;

    RecordingProxyListener(ChangeTarget fc) {
        this.config = Objects.requireNonNull(fc);
        this.passThrough = new ProxyAdapter();
    }

    /**
     * Precedence is fixed. A DONT_RECORD attribute wins over everything, then a listener stored on
     * the event under RECORDING_LISTENER, then the session-wide recording listener when a
     * recording session exists, and otherwise the pass-through. For example, an event carrying
     * both attributes still goes to the pass-through.
     */
    private ProxyListener listenerFor(final ProxyEvent txn) {
        if (txn.getAttribute("com.solsavo.ProxyManager.DONT_RECORD") != null)
            return passThrough;

        // The attribute must hold a ProxyListener, or this cast throws ClassCastException.
        final ProxyListener pl = (ProxyListener) txn.getAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER");
        if (pl != null)
            return pl;

        // Only recordingSession is tested, and recordingListener is returned as is. Because both
        // are read afresh on every callback, a session started mid-transaction receives that
        // transaction's later events.
        if (config.recordingSession != null)
            return config.recordingListener;

        return passThrough;
    }

    /**
     * Connection-level events carry no ProxyEvent to route on, so they are ignored here.
     */
    @Override
    public final void connectionEstablished(Connection connection) {
    }

    @Override
    public final void connectionTerminated(Connection connection) {
    }

    @Override
    public final void cancelTransaction(ProxyEvent txn) {
        listenerFor(txn).cancelTransaction(txn);
    }

    @Override
    public final void receivedRequest(ProxyEvent txn) throws ProxyException {
        listenerFor(txn).receivedRequest(txn);
    }

    @Override
    public final void receivedRequestAddress(ProxyEvent txn) {
        listenerFor(txn).receivedRequestAddress(txn);
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent txn) {
        listenerFor(txn).receivedRequestHeader(txn);
    }

    @Override
    public final void receivedRequestURL(ProxyEvent txn) {
        listenerFor(txn).receivedRequestURL(txn);
    }

    @Override
    public final void resolvingRemote(ProxyEvent txn) {
        listenerFor(txn).resolvingRemote(txn);
    }

    @Override
    public final void connectingToRemote(ProxyEvent txn) {
        listenerFor(txn).connectingToRemote(txn);
    }

    @Override
    public final void connectedToRemote(ProxyEvent txn) {
        listenerFor(txn).connectedToRemote(txn);
    }

    @Override
    public final void receivedResponse(ProxyEvent txn) {
        listenerFor(txn).receivedResponse(txn);
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent txn) {
        listenerFor(txn).receivedResponseHeader(txn);
    }

    @Override
    public final void receivingRequestBody(ProxyEvent txn, byte[] data, int len) {
        listenerFor(txn).receivingRequestBody(txn, data, len);
    }

    @Override
    public final void receivingResponseBody(ProxyEvent txn, byte[] data, int len) {
        listenerFor(txn).receivingResponseBody(txn, data, len);
    }

    @Override
    public final void webSocketEstablished(ProxyEvent txn) {
        listenerFor(txn).webSocketEstablished(txn);
    }

    @Override
    public final void receivingRequestWebSocketMessage(ProxyEvent txn, WebSocketMessage webSocketMessage) {
        listenerFor(txn).receivingRequestWebSocketMessage(txn, webSocketMessage);
    }

    @Override
    public final void receivingResponseWebSocketMessage(ProxyEvent txn, WebSocketMessage webSocketMessage) {
        listenerFor(txn).receivingResponseWebSocketMessage(txn, webSocketMessage);
    }

    @Override
    public final void requestWebSocketMessageParsingAborted(ProxyEvent txn) {
        listenerFor(txn).requestWebSocketMessageParsingAborted(txn);
    }

    @Override
    public final void responseWebSocketMessageParsingAborted(ProxyEvent txn) {
        listenerFor(txn).responseWebSocketMessageParsingAborted(txn);
    }

    @Override
    public final void transactionContinues(ProxyEvent txn) {
        listenerFor(txn).transactionContinues(txn);
    }

    @Override
    public final void transactionComplete(ProxyEvent txn) {
        listenerFor(txn).transactionComplete(txn);
    }

    @Override
    public final void transactionConnect(ProxyEvent txn) {
        listenerFor(txn).transactionConnect(txn);
    }

    @Override
    public final void transactionException(ProxyEvent txn) {
        listenerFor(txn).transactionException(txn);
    }

    @Override
    public final void transactionBlocked(ProxyEvent txn) {
        listenerFor(txn).transactionBlocked(txn);
    }

}
