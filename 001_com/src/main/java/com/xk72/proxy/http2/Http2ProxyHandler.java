/*
 * Relays one HTTP/2 connection between a client and a server through two endpoint objects. run
 * copies the client preface to the server and starts two FrameForwarder tasks on
 * BackgroundExecutor, one per direction. It then waits for the client-side task and the shared
 * StreamCompletion and rethrows any error either forwarder recorded, checking the client first.
 * createStream and createPushStream build, for each stream, two input buffers and two output
 * streams tied to the endpoints and wrap them as an Http2Stream. An attribute set by
 * applyPushPromiseFilter on the connection event turns off push promises on the client forwarder.
 */
package com.xk72.proxy.http2;

import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.LocationMatchers;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ConnectionContext;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpProxyContext;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Http2ProxyHandler {
	
	/**
	 * Marks the event only when its location matches one of the given patterns; the constructor
	 * reads this attribute back.
	 */
	static public void applyPushPromiseFilter(ProxyEvent e, Collection<? extends LocationMatch> disablePushPromises, String reason) {
		if (LocationMatchers.matches(e.toLocation(), disablePushPromises, true, true)) {
			e.setAttribute("Http2ProxyHandler.disablePushPromise", reason);
		}
	}
	private final AtomicBoolean started = new AtomicBoolean(false);
	private final SocketProxyServer eventLog;
	private final HttpProxyContext context;
	private final ProxyEvent event;

	final Connection connection;
	private final ConnectionContext clientConnection;
	private final ConnectRemoteConnection remoteConnection;
	private final Http2ProxyHandler$Http2EndPoint serverEndPoint;
	private final Http2ProxyHandler$Http2EndPoint clientEndPoint;
	final StreamCompletion completion;
	private final String disablePushPromise;
	
	private final WindowTracker clientWindows = new WindowTracker();
	private final WindowTracker serverWindows = new WindowTracker();


	public Http2ProxyHandler(SocketProxyServer eventLog, HttpProxyContext context, ProxyEvent event, Connection connection, ConnectionContext clientConnection, ConnectRemoteConnection remoteConnection) {
		super();
		this.eventLog = eventLog;
		this.context = context;
		this.event = event;
		this.connection = connection;
		this.clientConnection = clientConnection;
		this.remoteConnection = remoteConnection;
		Object b = this.event.getAttribute("Http2ProxyHandler.disablePushPromise");
		// Any non-null value is kept as text; null leaves push promises enabled and makes
		// markPushPromiseDisabled do nothing.
		this.disablePushPromise = b == null ? null : String.valueOf(b);
		
		String name = this.remoteConnection.getName();
		this.clientEndPoint = new Http2ProxyHandler$Http2EndPoint(Http2ProxyHandler$Http2EndPoint$EndPointType.CLIENT, name, clientConnection.getInput(), clientConnection.getOutput());
		// Both endpoints share the remote connection's name; the client endpoint wraps the client
		// socket streams, the server endpoint the remote source and sink.
		this.serverEndPoint = new Http2ProxyHandler$Http2EndPoint(Http2ProxyHandler$Http2EndPoint$EndPointType.SERVER, name, remoteConnection.getSource(), remoteConnection.getSink());
		
		this.completion = new StreamCompletion();
	}
	
	public final void run() throws IOException {
		// relay the 24 byte client connection preface to the server
		byte[] buffer = new byte[24];
		clientConnection.getInput().readFully(buffer, 0, 24);
		remoteConnection.getSink().write(buffer, 0, 24);
		
		eventLog.fireCancelTransaction(event);
		
		FrameForwarder clientHandler = new FrameForwarder("Client for " + remoteConnection.getName(), disablePushPromise != null, clientEndPoint, serverEndPoint, new ClientStreamFactory(Http2ProxyHandler.this), new ClientCloseHandler(Http2ProxyHandler.this));
		FrameForwarder serverHandler = new FrameForwarder("Server for " + remoteConnection.getName(), false, serverEndPoint, clientEndPoint, new PushStreamFactory(Http2ProxyHandler.this), new ServerCloseHandler(Http2ProxyHandler.this));
		Future<?> clientFuture = BackgroundExecutor.submitRunnable(clientHandler);
		BackgroundExecutor.submitRunnable(serverHandler);
		try {
			// Interruption or a task failure is swallowed here; only errors stored by the
			// forwarders are rethrown below.
			clientFuture.get();
		} catch (InterruptedException|ExecutionException e) {
		}
		try {
			// The server-side task's future is never awaited; this waits on the shared
			// StreamCompletion instead.
			completion.await();
		} catch (InterruptedException e) {
		}
		// When both forwarders failed, the client error is the one thrown.
		if (clientHandler.getError() != null) throw clientHandler.getError();
		if (serverHandler.getError() != null) throw serverHandler.getError();
	}

	/**
	 * The request buffer reads through the client endpoint and the response buffer through the
	 * server endpoint, and each output stream is given the other direction's buffer. getAndSet
	 * makes only the first stream created on this handler the first stream.
	 */
	private Http2Stream createStream(int streamId) {
		Http2InputStream requestBuffer = new Http2InputStream(streamId, clientEndPoint);
		Http2InputStream responseBuffer = new Http2InputStream(streamId, serverEndPoint);
		Http2OutputStream clientToServer = new Http2OutputStream(null, streamId, responseBuffer, clientEndPoint);
		Http2OutputStream serverToClient = new Http2OutputStream(clientWindows, streamId, requestBuffer, serverEndPoint);
		
		return new Http2Stream(
				remoteConnection.getName(),
				completion,
				context,
				streamId,
				new Http2ClientConnection(clientConnection, requestBuffer, clientToServer),
				new Http2StreamConnection(remoteConnection, event, !started.getAndSet(true), responseBuffer, serverToClient, new StreamListener(this)),
				event.getConnection()
		);
	}
	
	/**
	 * The promised id keys the request buffer and the promising frame's stream id keys the
	 * response side; both buffers read through the server endpoint, and firstStream is always
	 * false.
	 */
	final Http2Stream createPushStream(int promisedId, int frameStreamId) {
		Http2InputStream requestBuffer = new Http2InputStream(promisedId, serverEndPoint);
		Http2InputStream responseBuffer = new Http2InputStream(frameStreamId, serverEndPoint);
		Http2OutputStream clientToServer = new Http2OutputStream(null, frameStreamId, responseBuffer, clientEndPoint);
		Http2PushStream serverToClient = new Http2PushStream(serverWindows, frameStreamId, promisedId, requestBuffer, serverEndPoint, responseBuffer, clientEndPoint);
				
		return new Http2Stream(
				remoteConnection.getName(),
				completion,
				context,
				frameStreamId,
				new Http2ClientConnection(clientConnection, requestBuffer, clientToServer),
				new Http2StreamConnection(remoteConnection, event, false, responseBuffer, serverToClient, new PushStreamListener(Http2ProxyHandler.this)),
				event.getConnection()
		);
	}
	
	protected final void markPushPromiseDisabled(ProxyEvent event) {
		// Records the reason on a stream's event only when this handler was built with push
		// promises disabled.
		if (disablePushPromise != null) {
			event.setConnectionAttribute("Push Promise Disabled", disablePushPromise);
		}
	}

}
