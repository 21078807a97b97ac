/*
 * Replays one recorded transaction and reports its progress to the proxy's listeners as though it
 * had been proxied. Each send builds a fresh ProxyEvent in createEvent and fills it from the
 * record in initEvent, which fires onStart through onResponseStart before any bytes go out. It
 * then runs a RequestExchange over either a pooled HTTP/1.x lease or a stream on a shared HTTP/2
 * connection taken from the RepeatContext. Socket and I/O failures go first to handleSocketError
 * or handleIoError, which turn reset and broken-pipe messages into onFailure; anything else falls
 * to handleError and onBlock. The exception is rethrown in both cases.
 */
package com.solsavo.repeat;

import com.solsavo.model.NameValuePair;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionUpdater;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.AbstractProxy;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.http.RequestExchange;
import com.xk72.proxy.http2.Http2StreamPair;
import com.xk72.proxy.http2.PooledHttp2Connection;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.IoStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Sends one recorded request using either the HTTP/1.x or HTTP/2 transport
 * path and translates proxy exceptions back into listener callbacks.
 */
public abstract class RequestExecutor {
    /**
     * Hook run first in initEvent, before onStart, so an override can put attributes on the event
     * before listeners see it; the base version does nothing.
     */
    protected void onBeforeSend(TransactionRecord recordedTransaction, ProxyEventListener eventListener, ProxyEvent proxyEvent) {
    }

    @SneakyThrows
    protected final ProxyEvent sendHttp1(TransactionRecord recordedTransaction, RepeatContext repeatContext) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
        // Loops only to retry after a server closes a reused connection; each attempt builds a new
        // event, so listeners see a new transaction start.
        while (true) {
            AbstractProxy abstractProxy = repeatContext.getConnectionContext();
            ProxyEvent proxyEvent = RequestExecutor.createEvent(abstractProxy, repeatContext.isSingleRequest());
            try {
                this.initEvent(proxyEvent, recordedTransaction, abstractProxy);
                // acquireLease throws a RuntimeException once the context is closed; that
                // exception is not caught by the handlers below.
                ConnectionLease connectionLease = repeatContext.acquireLease(proxyEvent);
                HttpRemoteConnection connection = connectionLease.getConnection();
                boolean reusable = false;
                try {
                    InputStream requestBody = recordedTransaction.getRequestBodyStream();
                    RequestExchange requestExchange = new RequestExchange(abstractProxy, proxyEvent, requestBody != null ? new HttpHeaderInputStream(requestBody) : null, new FieldsWriter(new IoStreamFactory()), connection, abstractProxy.bypassesProxy(proxyEvent.getHost(), proxyEvent.getRemoteAddress(), proxyEvent.getProtocol()), false);
                    // Only an execute result of 1 marks the connection reusable; any other result,
                    // or an exception, leaves reusable false.
                    reusable = requestExchange.execute() == 1;
                }
                catch (RemoteServerClosedConnectionException remoteServerClosedConnectionException) {
                    // a reused connection closed by the server is retried on another connection
                    if (proxyEvent.isKeptAlive()) continue;
                    throw remoteServerClosedConnectionException;
                }
                finally {
                    // Runs on success, on retry and on failure, so each lease goes back to its
                    // pool; while reusable is false the pool closes the connection and frees its
                    // slot.
                    RepeatContext.releaseLease(connectionLease, reusable);
                }
                return proxyEvent;
            }
            catch (SocketException socketException) {
                // SocketException is caught ahead of the general IOException handler because it is
                // a subclass of it; reset messages become onFailure, anything else becomes onBlock
                // through handleError.
                try {
                    RequestExecutor.handleSocketError(abstractProxy, proxyEvent, socketException);
                }
                catch (SocketException unhandledException) {
                    RequestExecutor.handleError(abstractProxy, proxyEvent, unhandledException);
                }
                throw socketException;
            }
            catch (IOException iOException) {
                try {
                    RequestExecutor.handleIoError(abstractProxy, proxyEvent, iOException);
                }
                catch (IOException unhandledException) {
                    RequestExecutor.handleError(abstractProxy, proxyEvent, iOException);
                }
                throw iOException;
            }
        }
    }

    @SneakyThrows
    protected final ProxyEvent sendHttp2(TransactionRecord recordedTransaction, RepeatContext repeatContext) {
        AbstractProxy baseProxy = repeatContext.getConnectionContext();
        ProxyEvent proxyEvent = RequestExecutor.createEvent(baseProxy, repeatContext.isSingleRequest());
        try {
            this.initEvent(proxyEvent, recordedTransaction, baseProxy);
            PooledHttp2Connection pooledHttp2Connection = repeatContext.getHttp2Connection(proxyEvent);
            // The stream is opened with the recorded body bytes, or with null when the record has
            // none.
            Http2StreamPair http2StreamPair = pooledHttp2Connection.newStream(recordedTransaction.hasRequestBody() ? recordedTransaction.getRequestBody() : null);
            try {
                // The request headers are written and flushed onto the stream before
                // RequestExchange runs; the exchange reads the body back from the stream only when
                // the record has one.
                http2StreamPair.getTransport().forward(proxyEvent);
                http2StreamPair.getTransport().flush();
                new RequestExchange(baseProxy, proxyEvent, recordedTransaction.hasRequestBody() ? http2StreamPair.getInputStream() : null, http2StreamPair.getOutputStream(), http2StreamPair.getTransport(), false, false).execute();
            }
            finally {
                // The stream is closed whether or not the exchange fails; the shared HTTP/2
                // connection stays in the context for other requests.
                http2StreamPair.close();
            }
            return proxyEvent;
        }
        catch (SocketException socketException) {
            try {
                RequestExecutor.handleSocketError(baseProxy, proxyEvent, socketException);
            }
            catch (SocketException unhandledException) {
                RequestExecutor.handleError(baseProxy, proxyEvent, unhandledException);
            }
            throw socketException;
        }
        catch (IOException iOException) {
            try {
                RequestExecutor.handleIoError(baseProxy, proxyEvent, iOException);
            }
            catch (IOException unhandledException) {
                RequestExecutor.handleError(baseProxy, proxyEvent, iOException);
            }
            throw iOException;
        }
    }

    private static void handleIoError(ProxyEventListener eventListener, ProxyEvent proxyEvent, IOException iOException) throws IOException {
        String message = iOException.getMessage();
        // Matches by substring of the exception message; a null message skips both checks and
        // rethrows.
        if (message != null && message.indexOf("Connection reset by peer") != -1) {
            RequestExecutor.endTransaction(proxyEvent);
            eventListener.onFailure(proxyEvent);
            return;
        }
        if (message != null && message.indexOf("Broken pipe") != -1) {
            RequestExecutor.endTransaction(proxyEvent);
            eventListener.onFailure(proxyEvent);
            return;
        }
        // Rethrown so the caller falls through to handleError.
        throw iOException;
    }

    private static void handleSocketError(ProxyEventListener eventListener, ProxyEvent proxyEvent, SocketException socketException) throws SocketException {
        String message = socketException.getMessage();
        if (message != null && message.indexOf("Connection reset by peer") != -1) {
            RequestExecutor.endTransaction(proxyEvent);
            eventListener.onFailure(proxyEvent);
            return;
        }
        if (message != null && message.indexOf("Connection reset") != -1) {
            RequestExecutor.endTransaction(proxyEvent);
            eventListener.onFailure(proxyEvent);
            return;
        }
        throw socketException;
    }

    private static void handleError(ProxyEventListener eventListener, ProxyEvent proxyEvent, Exception exception) {
        // Events without a start time are not reported to the listener.
        if (proxyEvent.getStartTime() == null) {
            return;
        }
        RequestExecutor.endTransaction(proxyEvent);
        // The exception is stored on the event before onBlock; the end time is set only if none
        // was recorded.
        proxyEvent.setException(exception);
        eventListener.onBlock(proxyEvent);
    }

    private static void endTransaction(ProxyEvent proxyEvent) {
        proxyEvent.setTransactionEndIfUnset(new Date());
    }

    private static ProxyEvent createEvent(ProxyEventListener eventListener, boolean highlight) {
        ProxyEvent proxyEvent = new ProxyEvent(eventListener);
        proxyEvent.setStartTime(new Date());
        // True only when the context was built for a single request; it adds a Select=true
        // transaction property.
        if (highlight) {
            proxyEvent.addToListAttribute(TransactionUpdater.TRANSACTION_PROPERTIES_ATTRIBUTE, new NameValuePair("Select", Boolean.TRUE));
        }
        return proxyEvent;
    }

    private void initEvent(ProxyEvent proxyEvent, TransactionRecord recordedTransaction, ProxyEventListener eventListener) {
        this.onBeforeSend(recordedTransaction, eventListener, proxyEvent);
        eventListener.onStart(proxyEvent);
        proxyEvent.setMethod(recordedTransaction.getMethod());
        proxyEvent.setProtocol(recordedTransaction.getProtocol());
        proxyEvent.setHost(recordedTransaction.getHost());
        proxyEvent.setPort(recordedTransaction.getPort());
        proxyEvent.setFile(recordedTransaction.getFile());
        proxyEvent.setProtocolVersion(recordedTransaction.getProtocolVersion());
        // A clone of the recorded header is set rather than the record's own instance, so every
        // send, including later iterations, starts from the recorded header.
        proxyEvent.setRequestHeader(recordedTransaction.getRequestHeader() != null ? recordedTransaction.getRequestHeader().clone() : null);
        // Protocols that HttpUtils does not support get -1 from getDefaultPort.
        proxyEvent.setDefaultPort(RequestExecutor.getDefaultPort(recordedTransaction));
        // These callbacks run before any connection is opened, so listeners see the connect and
        // request-complete stages ahead of the actual send.
        eventListener.onConnect(proxyEvent);
        eventListener.onRequestComplete(proxyEvent);
        eventListener.onResponseStart(proxyEvent);
    }

    private static int getDefaultPort(TransactionRecord recordedTransaction) {
        try {
            return HttpUtils.defaultPort(recordedTransaction.getProtocol());
        }
        catch (HttpUtils.UnsupportedProtocolException unsupportedProtocolException) {
            return -1;
        }
    }
}
