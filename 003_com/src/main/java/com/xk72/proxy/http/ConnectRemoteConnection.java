/*
 * Sets up a tunnel through an external proxy for CONNECT requests, and for mapped requests on a
 * secure protocol. Each processed event is either forwarded or handed to the parent class. Then,
 * unless a negotiation is already running, a CONNECT request is built from the first request's
 * headers and the proxy's reply is read. A 200 reply marks the tunnel established, after which
 * isAlive reports false. A 407 reply may be retried with proxy authentication. Any other failure
 * writes the proxy's response into a buffer and throws ExternalProxyNegotiationException carrying
 * those bytes.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.server.AbstractProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.Getter;
import lombok.SneakyThrows;

public class ConnectRemoteConnection extends HttpRemoteConnection {

    /**
     * Once set through setConnectEvent, this event supplies the request headers copied into the
     * CONNECT request; the host, port and protocol version still come from the processed event.
     */
    private ProxyEvent initialEvent;

    @Getter
    private ProxyRuleConfig listener;

    private boolean tunnelEstablished;

    protected boolean negotiating;

    public ConnectRemoteConnection(AbstractProxy factory) {
        super(factory);
    }

    public final void setConnectEvent(ProxyEvent event) {
        initialEvent = event;
    }

    @Override
    @SneakyThrows
    public final void handleEvent(ProxyEvent event) {
        super.handleEvent(event);

        // Passes the current listener field, so the base two-argument handleEvent just reassigns
        // it to itself; only overriding subclasses change anything here.
        handleEvent(event,listener);
    }

    @Override
    @SneakyThrows
    public void process(ProxyEvent event) {
        if (isActive()) {
            forward(event);
        } else {
            super.process(event);
        }

        // The flag is raised before negotiating and cleared in finally, so nested process calls
        // during doNegotiation skip negotiation, and an exception cannot leave the flag set.
        if (!negotiating) {
            negotiating = true;
            try {
                doNegotiation(event);
            } finally {
                negotiating = false;
            }
        }
    }

    /**
     * Applies the connection rules for the event; subclasses that secure the connection do their
     * handshake here.
     */
    public void handleEvent(ProxyEvent event,ProxyRuleConfig listener) throws IOException {
        this.listener = listener;
    }

    // Opens a tunnel through the external proxy by sending it a CONNECT request.
    private void doNegotiation(ProxyEvent event) throws IOException, ProxyException {
        // Reset on every attempt, so a failed attempt never leaves isAlive reporting an earlier
        // tunnel.
        tunnelEstablished = false;
        ProxyEvent firstEvent = event;

        // Calls super.isAlive to test the underlying connection without the tunnel check that this
        // class's isAlive adds.
        if (annotateConnection(firstEvent) && super.isAlive()) {
            if (initialEvent != null) event = initialEvent;
            String host = firstEvent.getHost();
            // A resolved remote address wins over the host name, so the CONNECT target becomes an
            // IP literal whenever one is known.
            if (firstEvent.getRemoteAddress() != null) host = firstEvent.getRemoteAddress().getHostAddress();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            // The exchange's client-side output goes into outStream rather than to a socket, so
            // the failure path can hand those bytes over in the exception.
            RequestExchange requestExchange = new RequestExchange(factory,event,null,new FieldsWriter(outStream),this,true,true);

            Fields firstRequestFields = event.getRequestHeader();

            HttpFields connectFields = new HttpFields();
            copyHeader(firstRequestFields,connectFields,"Host");
            copyHeader(firstRequestFields,connectFields,"User-Agent");
            copyHeader(firstRequestFields,connectFields,"Connection");
            copyHeader(firstRequestFields,connectFields,"Proxy-Connection");
            copyHeader(firstRequestFields,connectFields,"Proxy-Authorization");
            copyHeader(firstRequestFields,connectFields,"Pragma");
            copyHeader(firstRequestFields,connectFields,"Cache-Control");

            connectFields.setConnect(host,firstEvent.getPortOrDefault(),firstEvent.getProtocolVersion());
            connectFields.setHost(host);
            requestExchange.sendRequest(connectFields,true,false);

            HttpFields responseFields = requestExchange.readResponse(true);

            int responseStatus = responseFields.getResponseStatus();

            if (responseStatus == 200) {
                tunnelEstablished = true;
            } else if (responseStatus == -1) {
                throw new IOException("External proxy closed the connection before a response was received");
            } else {
                boolean proxyConnection = responseFields.get("Proxy-Connection") != null;
                boolean ntlm = NtlmProxyAuth.isNtlmAuthorized(connectFields);

                // When the CONNECT request already carries NTLM or Negotiate credentials, a 407 is
                // not retried and goes straight to the failure path.
                if (responseStatus == 407 && !ntlm) {
                    boolean close = false;

                    // If Proxy-Connection is present, the connection closes unless its value is
                    // keep-alive; otherwise it closes only on "Connection: close".
                    if (proxyConnection) {
                        close = !responseFields.get("Proxy-Connection").equalsIgnoreCase("keep-alive");
                    } else {
                        close = responseFields.get("Connection") != null
                                && responseFields.get("Connection").equalsIgnoreCase("close");
                    }

                    if (requestExchange.retryWithProxyAuth(connectFields,close,proxyConnection,responseFields)) {
                        // Returns without marking the tunnel established and without throwing.
                        return;
                    } else {
                        // When the retry does not succeed, a response header already stored on the
                        // event replaces the proxy's reply.
                        if (event.getResponseHeader() != null) {
                            responseFields = (HttpFields) event.getResponseHeader();
                        }
                    }
                }

                factory.fireRequestHeaders(event);
                factory.fireRequestReady(event);
                event.setResponseHeader(responseFields);

                boolean scriptClose = requestExchange.writeResponse(connectFields,responseFields,proxyConnection,false,false);
                if (scriptClose) close();

                // The exception carries whatever writeResponse wrote into outStream.
                throw new ExternalProxyNegotiationException(outStream.toByteArray());
            }
        }
    }

    /**
     * Mapped events qualify only when their protocol is https or wss; all other events qualify
     * only when the method is CONNECT, in any letter case.
     */
    protected boolean annotateConnection(ProxyEvent event) {
        if (event.isMapped()) {
            return HttpUtils.isSecureProtocol(event.getProtocol());
        }
        return event.getMethod().equalsIgnoreCase("CONNECT");
    }

    @Override
    public final boolean isAlive() {
        // A connection with an established tunnel reports itself as not alive.
        return super.isAlive() && !tunnelEstablished;
    }

    /**
     * When the source is null or lacks the header, the target is left unchanged.
     */
    private static void copyHeader(Fields from,HttpFields to,String name) {
        if (from != null) {
            String value = from.getField(name);
            if (value != null) to.setField(name,value);
        }
    }

    @Getter
    public static class ExternalProxyNegotiationException extends ProxyException {
        private static final long serialVersionUID = -3097324690314584801L;
        private final byte[] buffer;

        public ExternalProxyNegotiationException(byte[] buffer) {
            this.buffer = buffer;
        }
    }

}
