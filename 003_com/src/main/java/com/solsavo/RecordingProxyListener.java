/*
 * Stands between the proxy and recording. Every transaction event is routed, one event at a time,
 * to a listener that selectListener picks afresh. The pick can therefore differ between events of
 * the same transaction if attributes, the recording session or the settings change in between.
 * Events that should not be recorded go to a plain ProxyAdapter held as the fallback.
 * Connection-level events are dropped here.
 */
package com.solsavo;

import com.solsavo.config.RecordingConfiguration;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Objects;

final class RecordingProxyListener implements ProxyListener {

  /**
   * One fallback instance shared by all events, created once in the constructor.
   */
  private final ProxyAdapter defaultListener;
  /**
   * Read on every event for its recordingSession and managerListener fields, so starting or
   * stopping a session takes effect from the next event.
   */
  private ProxyManager proxyManager;

  RecordingProxyListener(ProxyManager proxyManager) {
    this.proxyManager = Objects.requireNonNull(proxyManager);
    defaultListener = new ProxyAdapter();
  }

  /**
   * Order of precedence: the DONT_RECORD attribute, then a RECORDING_LISTENER attribute, then the
   * manager's listener while a recording session exists and the recording settings' include and
   * exclude lists let the location in, else the fallback.
   */
  private ProxyListener selectListener(ProxyEvent evt) {
    // don't record if asked not to
    if (evt.getAttribute("com.solsavo.ProxyManager.DONT_RECORD") != null) {
      return defaultListener;
    }

    // use the listener given by the attribute, if any
    ProxyListener listener;
    // An attribute value that is not a ProxyListener throws ClassCastException here.
    listener = (ProxyListener) evt.getAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER");
    if (listener != null) {
      return listener;
    }

    // don't record unless we're recording
    else if (proxyManager.recordingSession != null) {
      // nor what the recording settings exclude, or leave out of a non-empty include list
      RecordingConfiguration recording = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration();
      // Settings are fetched from the context on every event, so edits to the ignore or record
      // lists apply from the next event.
      Location location = evt.toLocation();
      // && binds tighter than ||, so this reads: the host is ignored, or (an include pattern is
      // enabled and the location matches none of them). Example: with no enabled include pattern
      // and no ignore match, the event is recorded. Enabling an include pattern for one host sends
      // every other host to the fallback.
      if (HostMatcher.matches(location, recording.getIgnoreHosts().getLocationPatterns())
          || recording.getRecordHosts().hasEnabledPattern()
              && !HostMatcher.matches(location, recording.getRecordHosts().getLocationPatterns(), true, true)) {
        return defaultListener;
      }
      return proxyManager.managerListener;
    }

    // default listener does nothing
    else {
      return defaultListener;
    }
  }

  // ------------------------------------------------------------------------
  // ProxyListener interface, delegate all calls to the currently selected
  // listener.
  // ------------------------------------------------------------------------

  @Override
  public void connectionEstablished(Connection conn) {
    // no-op
  }

  /**
   * Connection events are never forwarded, not even to the manager's listener, so a recording
   * listener sees only transaction events.
   */
  @Override
  public void connectionTerminated(Connection conn) {
    // no-op
  }

  /**
   * Each delegate below recomputes the target from the event it receives, and none of them caches
   * the choice.
   */
  @Override
  public void cancelTransaction(ProxyEvent evt) {
    selectListener(evt).cancelTransaction(evt);
  }

  @Override
  public void receivedRequest(ProxyEvent evt) throws ProxyException {
    // A ProxyException thrown by the chosen listener propagates back to the proxy; this is the
    // only event that declares one.
    selectListener(evt).receivedRequest(evt);
  }

  @Override
  public void receivedRequestAddress(ProxyEvent evt) {
    selectListener(evt).receivedRequestAddress(evt);
  }

  @Override
  public void receivedRequestHeader(ProxyEvent evt) {
    selectListener(evt).receivedRequestHeader(evt);
  }

  @Override
  public void receivedRequestURL(ProxyEvent evt) {
    selectListener(evt).receivedRequestURL(evt);
  }

  @Override
  public void resolvingRemote(ProxyEvent evt) {
    selectListener(evt).resolvingRemote(evt);
  }

  @Override
  public void connectingToRemote(ProxyEvent evt) {
    selectListener(evt).connectingToRemote(evt);
  }

  @Override
  public void connectedToRemote(ProxyEvent evt) {
    selectListener(evt).connectedToRemote(evt);
  }

  @Override
  public void receivedResponse(ProxyEvent evt) {
    selectListener(evt).receivedResponse(evt);
  }

  @Override
  public void receivedResponseHeader(ProxyEvent evt) {
    selectListener(evt).receivedResponseHeader(evt);
  }

  @Override
  public void receivingRequestBody(ProxyEvent evt, byte[] data, int len) {
    // The body bytes and length pass unchanged to the chosen listener.
    selectListener(evt).receivingRequestBody(evt, data, len);
  }

  @Override
  public void receivingResponseBody(ProxyEvent evt, byte[] data, int len) {
    selectListener(evt).receivingResponseBody(evt, data, len);
  }

  @Override
  public void webSocketEstablished(ProxyEvent evt) {
    selectListener(evt).webSocketEstablished(evt);
  }

  @Override
  public void receivingRequestWebSocketMessage(ProxyEvent evt, WebSocketMessage msg) {
    selectListener(evt).receivingRequestWebSocketMessage(evt, msg);
  }

  @Override
  public void receivingResponseWebSocketMessage(ProxyEvent evt, WebSocketMessage msg) {
    selectListener(evt).receivingResponseWebSocketMessage(evt, msg);
  }

  @Override
  public void requestWebSocketMessageParsingAborted(ProxyEvent evt) {
    selectListener(evt).requestWebSocketMessageParsingAborted(evt);
  }

  @Override
  public void responseWebSocketMessageParsingAborted(ProxyEvent evt) {
    selectListener(evt).responseWebSocketMessageParsingAborted(evt);
  }

  @Override
  public void transactionComplete(ProxyEvent evt) {
    // If the recording session ends before this event, it goes to the fallback unless an attribute
    // names a listener, so the recorder may never see completion.
    selectListener(evt).transactionComplete(evt);
  }

  @Override
  public void transactionConnect(ProxyEvent evt) {
    selectListener(evt).transactionConnect(evt);
  }

  @Override
  public void transactionException(ProxyEvent evt) {
    selectListener(evt).transactionException(evt);
  }

  @Override
  public void transactionBlocked(ProxyEvent evt) {
    selectListener(evt).transactionBlocked(evt);
  }

}
