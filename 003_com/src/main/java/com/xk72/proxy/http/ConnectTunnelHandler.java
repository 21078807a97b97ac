/*
 * Answers a tunnel request by telling the client that the connection is open. handle builds a 200
 * "Connection established" status with the event's protocol version, writes it through the client
 * session's writer, flushes it and records it as the event's response header; finish does nothing.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.FieldsWriter;

import java.net.Socket;
import java.util.Objects;

import lombok.SneakyThrows;

final class ConnectTunnelHandler implements ConnectionHandler {
    private ProxyEvent event;
    private ConnectionContext clientSession;
    private HttpProxyHandler serverContext;

    ConnectTunnelHandler(HttpProxyHandler passedServerContext, ProxyEvent e, ConnectionContext clientCtx) {
        event = e;
        clientSession = clientCtx;
        serverContext = Objects.requireNonNull(passedServerContext);
    }

    @Override
    public final void finish() {
    }

    @Override
    @SneakyThrows
    public final void handle(Socket socket) {
        HttpFields response;
        FieldsWriter fieldsWriter;

        // When the server is transparent, no status is written and no response header is recorded
        // on the event.
        if (!serverContext.server.isTransparent()) {
            response = new HttpFields();
            response.setResponseStatus(event.getProtocolVersion(), 200, "Connection established");
            fieldsWriter = clientSession.handler.getWriter();
            fieldsWriter.writeFields(response, false);
            // The flush pushes the status out to the client at once instead of leaving it buffered
            // in the writer.
            fieldsWriter.flush();
            event.setResponseHeader(response);
        }
    }
}
