/*
 * Replays one recorded exchange. A fresh ProxyEvent is created and filled from the exchange, and
 * the engine is told the request has started. The exchange is then sent over a connection acquired
 * from ProxyConnectionManager for HTTP/1, or over a stream on an Http2ClientConnection for HTTP/2.
 * Failures whose messages show a reset or broken connection end the transaction and are reported
 * through onBlocked. Other failures are recorded on the event and completed through onComplete. In
 * every case the exception is rethrown to the caller.
 */
package com.solsavo.repeat;

import com.solsavo.model.NameValuePair;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionUpdater;
import com.xk72.proxy.ProxyEngine;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.server.ThrottledProxyEngine;
import com.xk72.proxy.http.HttpRoundTrip;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils$UnsupportedProtocolException;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.proxy.io.OutputBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Executes a {@link RecordedExchange} with a new {@link ProxyEvent}.
 */
public abstract class RequestExecutor {

	/**
	 * Called first in initEvent, before dispatchRequest, so attributes set here are already on the
	 * event when the engine receives it.
	 */
	protected void decorateEvent(RecordedExchange exchange, ProxyEngine proxyEngine, ProxyEvent event) {
	    // overridable see ex: RepeatRunner
	}

	protected final ProxyEvent executeHttp1(RecordedExchange exchange, ProxyConnectionManager connections)
			throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
		// The loop only repeats after the server closes a kept-alive connection; each pass gets a
		// new engine and a new event.
		while (true) {
			final AbstractProxyEngine proxyEngine = connections.getConnectionFactory();
			final ProxyEvent event = createEvent(proxyEngine, connections.isHttp2Enabled());
			try {
				initEvent(event, exchange, proxyEngine);

				// The connection is acquired for the filled-in event, after initEvent.
				final ExchangePair conn = connections.acquire(event);

				final RemoteConnection remoteConnection = conn.getConnection();
				final boolean keepAlive;
				try {
					final InputStream requestStream = exchange.getRequestStream();
					// A missing request stream gives the round trip no header input.
					final HttpRoundTrip roundTrip = new HttpRoundTrip(proxyEngine, event, requestStream != null ? new HttpHeaderInputStream(requestStream) : null,
							new HttpRequestWriter(new OutputBuffer()), remoteConnection,
							proxyEngine.shouldBypass(event.getHost(), event.getRemoteAddress(), event.getProtocol()),
							false);
					// The connection is released as reusable only when the round trip returns 1.
					keepAlive = roundTrip.execute() == 1;
				} catch (RemoteServerClosedConnectionException e) {
					// Only a kept-alive connection is retried. If the server closes a fresh
					// connection, it is released and the exception is rethrown.
					if (event.isKeptAlive()) {
						// a kept-alive connection was closed by the server: retry with another one
						ProxyConnectionManager.release(conn, false);
						continue;
					}
					ProxyConnectionManager.release(conn, false);
					throw e;
				} catch (Throwable e) {
					// Any other failure also releases the connection as not reusable before it
					// propagates.
					ProxyConnectionManager.release(conn, false);
					throw e;
				}
				ProxyConnectionManager.release(conn, keepAlive);
				return event;
			} catch (SocketException e) {
				try {
					// recordSocketError rethrows an unrecognised socket error, which is then
					// recorded on the event instead.
					recordSocketError(proxyEngine, event, e);
				} catch (SocketException unhandled) {
					recordError(proxyEngine, event, unhandled);
				}
				throw e;
			} catch (IOException e) {
				try {
					recordIoError(proxyEngine, event, e);
				} catch (IOException unhandled) {
					// e and unhandled are the same exception here, since recordIoError rethrows
					// its argument.
					recordError(proxyEngine, event, e);
				}
				throw e;
			} catch (ProxyException e) {
				recordError(proxyEngine, event, e);
				throw e;
			}
		}
	}

	@SneakyThrows
	protected final ProxyEvent executeHttp2(RecordedExchange exchange, ProxyConnectionManager connections) {
		final ThrottledProxyEngine proxyEngine = connections.getConnectionFactory();
		final ProxyEvent event = createEvent(proxyEngine, connections.isHttp2Enabled());
		try {
			initEvent(event, exchange, proxyEngine);

			final Http2ClientConnection connection = connections.getHttp2Connection(event);
			try {
				// Opens a new stream on the connection; the finally block closes it whatever the
				// round trip does.
				final StreamSession stream = connection.newExchange(exchange);
				try {
					stream.getProtocolConnection().onResponse(event);
					stream.getProtocolConnection().flush();
					// The request body input is passed only when the exchange has a body.
					new HttpRoundTrip(proxyEngine, event, exchange.hasRequestBody() ? stream.getSession() : null, stream.getWriter(), stream.getProtocolConnection(), false, false).execute();
				} finally {
					stream.close();
				}
			} catch (Throwable roundtripThrowable) {
				throw roundtripThrowable;
			}
			return event;
		} catch (SocketException e) {
			try {
				recordSocketError(proxyEngine, event, e);
			} catch (SocketException unhandled) {
				recordError(proxyEngine, event, unhandled);
			}
			throw e;
		} catch (IOException e) {
			try {
				recordIoError(proxyEngine, event, e);
			} catch (IOException unhandled) {
				recordError(proxyEngine, event, e);
			}
			throw e;
		} catch (ProxyException e) {
			recordError(proxyEngine, event, e);
			throw e;
		}
	}

	/**
	 * On 'Connection reset by peer' or 'Broken pipe' the transaction is marked as ended and the
	 * engine is notified; any other exception is rethrown.
	 */
	private static void recordIoError(ProxyEngine proxyEngine, ProxyEvent event, IOException e) throws IOException {
		// Matching is by substring of the message, and a null message is always rethrown.
		final String msg = e.getMessage();
		if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
			markTransactionEnd(event);
			proxyEngine.onBlocked(event);
		} else if (msg != null && msg.indexOf("Broken pipe") != -1) {
			markTransactionEnd(event);
			proxyEngine.onBlocked(event);
		} else {
			throw e;
		}
	}

	/**
	 * On 'Connection reset by peer' or 'Connection reset' the transaction is marked as ended and the
	 * engine is notified; any other exception is rethrown.
	 */
	private static void recordSocketError(ProxyEngine proxyEngine, ProxyEvent event, SocketException e) throws SocketException {
		final String msg = e.getMessage();
		if (msg != null && msg.indexOf("Connection reset by peer") != -1) {
			markTransactionEnd(event);
			proxyEngine.onBlocked(event);
		} else if (msg != null && msg.indexOf("Connection reset") != -1) {
			markTransactionEnd(event);
			proxyEngine.onBlocked(event);
		} else {
			throw e;
		}
	}

	private static void recordError(ProxyEngine proxyEngine, ProxyEvent event, Exception e) {
		// Does nothing when the event has no start time. Otherwise it stamps the end, attaches the
		// exception and completes the event with the engine.
		if (event.getStartTime() == null) {
			return;
		}
		markTransactionEnd(event);
		event.setException(e);
		proxyEngine.onComplete(event);
	}

	private static void markTransactionEnd(ProxyEvent event) {
		event.setTransactionEndIfUnset(new Date());
	}

	private static ProxyEvent createEvent(ProxyEngine proxyEngine, boolean isHttp2Enabled) {
		final ProxyEvent event = new ProxyEvent(proxyEngine);
		// The start time is set here, and recordError checks it before recording anything.
		event.setStartTime(new Date());
		if (isHttp2Enabled) {
			event.addToListAttribute(TransactionUpdater.TRANSACTION_PROPERTIES_ATTRIBUTE, new NameValuePair("Select", Boolean.TRUE));
		}
		return event;
	}

	private void initEvent(ProxyEvent event, RecordedExchange exchange, ProxyEngine proxyEngine) {
		decorateEvent(exchange, proxyEngine, event);
		proxyEngine.dispatchRequest(event);

		// The request fields are copied after dispatchRequest and before the lifecycle callbacks
		// below.
		event.setMethod(exchange.getMethod());
		event.setProtocol(exchange.getProtocol());
		event.setHost(exchange.getHost());
		event.setPort(exchange.getPort());
		event.setFile(exchange.getFile());
		event.setProtocolVersion(exchange.getProtocolVersion());
		// The event gets a clone of the recorded header rather than the recorded instance.
		event.setRequestHeader(exchange.getRequestHeader() != null ? exchange.getRequestHeader().clone() : null);
		event.setDefaultPort(defaultPortFor(exchange));

		proxyEngine.onRequestComplete(event);
		proxyEngine.onConnectionEstablished(event);
		proxyEngine.onRequestStart(event);
	}

	private static int defaultPortFor(RecordedExchange exchange) {
		try {
			return HttpUtils.getDefaultPort(exchange.getProtocol());
		} catch (HttpUtils$UnsupportedProtocolException ignore) {
			// A protocol that HttpUtils does not support gives -1.
			return -1;
		}
	}
}
