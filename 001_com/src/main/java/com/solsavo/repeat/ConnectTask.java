/*
 * Runnable that hands one recorded exchange and the shared connection manager to a request batch,
 * so the exchange can be sent on another thread.
 */
package com.solsavo.repeat;

import com.solsavo.model.RecordedExchange;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class ConnectTask implements Runnable {

    private ProxyConnectionManager connections;
    private RecordedExchange request;
    private RequestBatch handler;

    ConnectTask(RequestBatch requestbatcher, RecordedExchange request, ProxyConnectionManager proxyconnectionmanager) {
        this.handler = requestbatcher;
        this.request = request;
        this.connections = proxyconnectionmanager;
    }

    @Override
    public final void run() {
        try {
            handler.execute(request, connections);
        } catch (IOException ioException) {
            return;
        } catch (ProxyException proxyException) {
            return;
        }
    }
}
