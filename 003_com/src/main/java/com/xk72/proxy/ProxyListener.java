/*
 * Declares the callbacks the proxy makes for each connection and for each stage of a transaction,
 * from connecting through request, response and WebSocket messages to completion, failure or
 * blocking. Only receivedRequest declares a checked exception, so it is the one stage where a
 * listener can halt a transaction.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

/**
 * Receives every stage of the connections and transactions that pass through the proxy.
 */
public interface ProxyListener {

	void connectionEstablished(Connection connection);

	void connectionTerminated(Connection connection);

	void transactionConnect(ProxyEvent proxyEvent);

	void receivedRequestAddress(ProxyEvent proxyEvent);

	void receivedRequestURL(ProxyEvent proxyEvent);

	void receivedRequestHeader(ProxyEvent proxyEvent);

	/**
	 * Throwing stops the request: a ProxyDenyException answers with an error, a
	 * ProxyAbortException drops the connection.
	 */
	void receivedRequest(ProxyEvent proxyEvent) throws ProxyException;

	/**
	 * Only the first length bytes of buffer hold body data, and the array is reused for the next
	 * piece.
	 */
	void receivingRequestBody(ProxyEvent proxyEvent, byte[] buffer, int length);

	void receivedResponseHeader(ProxyEvent proxyEvent);

	/**
	 * The same buffer rules hold as for receivingRequestBody.
	 */
	void receivingResponseBody(ProxyEvent proxyEvent, byte[] buffer, int length);

	void receivedResponse(ProxyEvent proxyEvent);

	void webSocketEstablished(ProxyEvent proxyEvent);

	void receivingRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message);

	void receivingResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message);

	void requestWebSocketMessageParsingAborted(ProxyEvent proxyEvent);

	void responseWebSocketMessageParsingAborted(ProxyEvent proxyEvent);

	void transactionComplete(ProxyEvent proxyEvent);

	void transactionException(ProxyEvent proxyEvent);

	void transactionBlocked(ProxyEvent proxyEvent);

	void cancelTransaction(ProxyEvent proxyEvent);

	void resolvingRemote(ProxyEvent proxyEvent);

	void connectingToRemote(ProxyEvent proxyEvent);

	void connectedToRemote(ProxyEvent proxyEvent);
}
