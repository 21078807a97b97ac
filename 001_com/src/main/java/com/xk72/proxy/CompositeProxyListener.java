/*
 * Fans each ProxyListener callback out to a list of registered listeners, calling them in
 * registration order on the caller's thread. Registration is copy-on-write: addListener and
 * removeListener, synchronized on this object, build a new list and swap the reference, so the
 * shared list is never changed in place. Each dispatch method reads the reference once and
 * iterates that snapshot without locking, so a listener added or removed during dispatch takes
 * effect only from the next event. An exception thrown by any listener stops the loop, and the
 * listeners after it miss that event.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

public class CompositeProxyListener implements ProxyListener {
    /**
     * Only ever replaced, never changed in place, by the methods here; that is what lets the
     * dispatch loops iterate without a lock.
     */
    protected List<ProxyListener> listeners = new ArrayList<ProxyListener>();

    public CompositeProxyListener() {
    }

    /**
     * Duplicates are allowed: adding the same listener twice makes it receive every event twice.
     */
    public synchronized void addListener(ProxyListener proxyListener) {
        List<ProxyListener> listeners = new ArrayList<ProxyListener>(this.listeners);
        listeners.add(proxyListener);
        this.listeners = listeners;
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice must be
     * removed twice; removing an absent listener leaves the contents unchanged but still swaps in
     * a fresh copy.
     */
    public final synchronized void removeListener(ProxyListener proxyListener) {
        List<ProxyListener> listeners = new ArrayList<ProxyListener>(this.listeners);
        listeners.remove(proxyListener);
        this.listeners = listeners;
    }

    @Override
    public void connectionEstablished(Connection connection) {
        // Local copy of the reference: the loop keeps iterating this list even if addListener or
        // removeListener swaps the field meanwhile.
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            // Called synchronously, so a slow listener delays both the rest of the list and the
            // thread that reported the event.
            proxyListener.connectionEstablished(connection);
        }
    }

    @Override
    public void connectionTerminated(Connection connection) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.connectionTerminated(connection);
        }
    }

    @Override
    public void transactionComplete(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.transactionComplete(proxyEvent);
        }
    }

    @Override
    public void transactionConnect(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.transactionConnect(proxyEvent);
        }
    }

    @Override
    public void cancelTransaction(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.cancelTransaction(proxyEvent);
        }
    }

    @Override
    public void receivedRequest(ProxyEvent proxyEvent) throws ProxyException {
        // A ProxyException from one listener propagates to the caller at once, so the listeners
        // after it never see the request.
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedRequest(proxyEvent);
        }
    }

    @Override
    public void receivedRequestAddress(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedRequestAddress(proxyEvent);
        }
    }

    @Override
    public void receivedRequestHeader(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedRequestHeader(proxyEvent);
        }
    }

    @Override
    public void receivedRequestURL(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedRequestURL(proxyEvent);
        }
    }

    @Override
    public void receivedResponse(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedResponse(proxyEvent);
        }
    }

    @Override
    public void receivedResponseHeader(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivedResponseHeader(proxyEvent);
        }
    }

    @Override
    public void receivingRequestBody(ProxyEvent proxyEvent, byte[] buf, int l) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            // buf and l are passed unchanged to every listener, so all listeners see the same
            // array instance in turn.
            proxyListener.receivingRequestBody(proxyEvent, buf, l);
        }
    }

    @Override
    public void receivingResponseBody(ProxyEvent proxyEvent, byte[] buf, int l) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivingResponseBody(proxyEvent, buf, l);
        }
    }

    @Override
    public void webSocketEstablished(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.webSocketEstablished(proxyEvent);
        }
    }

    @Override
    public void receivingRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage webSocketMessage) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            // The same WebSocketMessage instance goes to each listener in order.
            proxyListener.receivingRequestWebSocketMessage(proxyEvent, webSocketMessage);
        }
    }

    @Override
    public void receivingResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage webSocketMessage) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.receivingResponseWebSocketMessage(proxyEvent, webSocketMessage);
        }
    }

    @Override
    public void requestWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
        // The enhanced for evaluates the field once, so this loop also iterates a single snapshot
        // like the others.
        for (ProxyListener proxyListener : listeners) {
            proxyListener.requestWebSocketMessageParsingAborted(proxyEvent);
        }
    }

    @Override
    public void responseWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.responseWebSocketMessageParsingAborted(proxyEvent);
        }
    }

    @Override
    public void transactionException(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.transactionException(proxyEvent);
        }
    }

    @Override
    public void transactionBlocked(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.transactionBlocked(proxyEvent);
        }
    }

    @Override
    public void resolvingRemote(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.resolvingRemote(proxyEvent);
        }
    }

    @Override
    public void connectingToRemote(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.connectingToRemote(proxyEvent);
        }
    }

    @Override
    public void connectedToRemote(ProxyEvent proxyEvent) {
        List<ProxyListener> listeners = this.listeners;
        for (ProxyListener proxyListener : listeners) {
            proxyListener.connectedToRemote(proxyEvent);
        }
    }
}
