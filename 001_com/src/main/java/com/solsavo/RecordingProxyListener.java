/*
 * Routes proxy events to whichever listener should record them, deciding again on each callback.
 * selectListener checks, in order, a do-not-record attribute on the event, a recording listener
 * attached to the event, and the manager's active recording session. If none applies, the event
 * goes to a ProxyAdapter. Connection open and close callbacks are not forwarded at all.
 */
package com.solsavo;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

final class RecordingProxyListener implements ProxyListener {
    private ProxyManager settings;
    /**
     * Shared fallback target for events that are not to be recorded; one is created per instance.
     */
    private final ProxyAdapter defaultListener;

    RecordingProxyListener(ProxyManager settings) {
        this.settings = settings;
        this.defaultListener = new ProxyAdapter();
    }

    // Picks the listener that records this event, or a no-op adapter if it should not be recorded
    private ProxyListener selectListener(ProxyEvent event) {
        // Checked first, so a do-not-record marker wins even when a recording listener is also
        // attached; only the attribute's presence matters, not its value.
        if (event.getAttribute("com.solsavo.ProxyManager.DONT_RECORD") != null) {
            return defaultListener;
        }

        // A listener attached to the event itself takes priority over the manager-wide one, so a
        // single transaction can carry its own recorder.
        ProxyListener listener = (ProxyListener) event.getAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER");
        if (listener != null) {
            return listener;
        }

        // The active session is read on every callback, so if recording stops between
        // receivedRequest and transactionComplete, the later callbacks of that transaction fall
        // through to the fallback adapter.
        if (settings.recordingSession != null) {
            return settings.connectionListener;
        }

        return defaultListener;
    }

    /**
     * Connection-level events are dropped here and reach no listener, recording or not.
     */
    @Override
    public final void connectionEstablished(Connection connection) {
    }

    @Override
    public final void connectionTerminated(Connection connection) {
    }

    @Override
    public final void cancelTransaction(ProxyEvent event) {
        selectListener(event).cancelTransaction(event);
    }

    @Override
    public final void receivedRequest(ProxyEvent event) throws ProxyException {
        // Exceptions from the selected listener's receivedRequest propagate to the caller.
        selectListener(event).receivedRequest(event);
    }

    @Override
    public final void receivedRequestAddress(ProxyEvent event) {
        selectListener(event).receivedRequestAddress(event);
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent event) {
        selectListener(event).receivedRequestHeader(event);
    }

    @Override
    public final void receivedRequestURL(ProxyEvent event) {
        selectListener(event).receivedRequestURL(event);
    }

    @Override
    public final void resolvingRemote(ProxyEvent event) {
        selectListener(event).resolvingRemote(event);
    }

    @Override
    public final void connectingToRemote(ProxyEvent event) {
        selectListener(event).connectingToRemote(event);
    }

    @Override
    public final void connectedToRemote(ProxyEvent event) {
        selectListener(event).connectedToRemote(event);
    }

    @Override
    public final void receivedResponse(ProxyEvent event) {
        selectListener(event).receivedResponse(event);
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent event) {
        selectListener(event).receivedResponseHeader(event);
    }

    /**
     * Body chunks are routed one by one, so a later chunk may reach a different listener than
     * earlier chunks if the recording state changes in between.
     */
    @Override
    public final void receivingRequestBody(ProxyEvent event, byte buffer[], int length) {
        selectListener(event).receivingRequestBody(event, buffer, length);
    }

    @Override
    public final void receivingResponseBody(ProxyEvent event, byte buffer[], int length) {
        selectListener(event).receivingResponseBody(event, buffer, length);
    }

    @Override
    public final void webSocketEstablished(ProxyEvent event) {
        selectListener(event).webSocketEstablished(event);
    }

    @Override
    public final void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage msg) {
        selectListener(event).receivingRequestWebSocketMessage(event, msg);
    }

    @Override
    public final void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage msg) {
        selectListener(event).receivingResponseWebSocketMessage(event, msg);
    }

    @Override
    public final void requestWebSocketMessageParsingAborted(ProxyEvent event) {
        selectListener(event).requestWebSocketMessageParsingAborted(event);
    }

    @Override
    public final void responseWebSocketMessageParsingAborted(ProxyEvent event) {
        selectListener(event).responseWebSocketMessageParsingAborted(event);
    }

    @Override
    public final void transactionComplete(ProxyEvent event) {
        selectListener(event).transactionComplete(event);
    }

    @Override
    public final void transactionConnect(ProxyEvent event) {
        selectListener(event).transactionConnect(event);
    }

    @Override
    public final void transactionException(ProxyEvent event) {
        selectListener(event).transactionException(event);
    }

    @Override
    public final void transactionBlocked(ProxyEvent event) {
        selectListener(event).transactionBlocked(event);
    }
}
