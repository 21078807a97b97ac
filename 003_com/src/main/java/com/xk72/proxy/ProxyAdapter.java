/*
 * Implements every ProxyListener callback as an empty method, so a subclass overrides only the
 * events it handles and inherits no-ops for the rest; it keeps no state of its own. Adding a
 * method to ProxyListener needs a matching empty override here, or every subclass that relies on
 * the adapter stops compiling.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

/**
 * A ProxyListener that ignores every event; subclasses override the ones they need.
 */
public class ProxyAdapter implements ProxyListener {

	@Override
	public void connectionEstablished(Connection connection) {
	}

	@Override
	public void connectionTerminated(Connection connection) {
	}

	@Override
	public void transactionConnect(ProxyEvent proxyEvent) {
	}

	@Override
	public void receivedRequestAddress(ProxyEvent proxyEvent) {
	}

	@Override
	public void receivedRequestURL(ProxyEvent proxyEvent) {
	}

	@Override
	public void receivedRequestHeader(ProxyEvent proxyEvent) {
	}

	/**
	 * Returns normally, so the request goes on; an override may throw ProxyDenyException or
	 * ProxyAbortException to stop it.
	 */
	@Override
	public void receivedRequest(ProxyEvent proxyEvent) throws ProxyException {
	}

	/**
	 * The buffer can be reused between calls, as RequestExchange's relay passes the same array
	 * each time; copy the first length bytes to keep them.
	 */
	@Override
	public void receivingRequestBody(ProxyEvent proxyEvent, byte[] buffer, int length) {
	}

	@Override
	public void receivedResponseHeader(ProxyEvent proxyEvent) {
	}

	@Override
	public void receivingResponseBody(ProxyEvent proxyEvent, byte[] buffer, int length) {
	}

	@Override
	public void receivedResponse(ProxyEvent proxyEvent) {
	}

	@Override
	public void webSocketEstablished(ProxyEvent proxyEvent) {
	}

	@Override
	public void receivingRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
	}

	@Override
	public void receivingResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
	}

	@Override
	public void requestWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
	}

	@Override
	public void responseWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
	}

	@Override
	public void transactionComplete(ProxyEvent proxyEvent) {
	}

	@Override
	public void transactionException(ProxyEvent proxyEvent) {
	}

	@Override
	public void transactionBlocked(ProxyEvent proxyEvent) {
	}

	@Override
	public void cancelTransaction(ProxyEvent proxyEvent) {
	}

	@Override
	public void resolvingRemote(ProxyEvent proxyEvent) {
	}

	@Override
	public void connectingToRemote(ProxyEvent proxyEvent) {
	}

	@Override
	public void connectedToRemote(ProxyEvent proxyEvent) {
	}
}
