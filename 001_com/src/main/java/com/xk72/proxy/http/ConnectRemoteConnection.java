/*
 * Opens or reuses the connection, then, for a CONNECT event or a mapped secure request going
 * through an upstream proxy, negotiates a tunnel by sending a CONNECT request built from a few
 * headers of the original request. A 200 reply marks the tunnel as established, after which
 * isProxied reports false. A 407 may be handed to proxy authentication; other replies are relayed
 * to the client and raised as ExternalProxyNegotiationException, and an unreadable status raises
 * IOException. The connecting flag stops a nested connect call from starting a second negotiation
 * while one is running.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.AbstractProxyEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.Getter;
import lombok.SneakyThrows;

public class ConnectRemoteConnection extends RemoteConnection {
	@Getter private ProxySettings proxySettings;
	protected boolean connecting;
	private boolean tunnelEstablished;
	/**
	 * When set, supplies the headers and the event used for negotiation; the target host and port
	 * still come from the event passed to connect.
	 */
	private ProxyEvent overrideEvent;
	
	public ConnectRemoteConnection(AbstractProxyEngine engine) {
		super(engine);
	}
	
	public final void setOverrideEvent(ProxyEvent overrideEvent) {
		this.overrideEvent = overrideEvent;
	}

	@Override
	public final void prepare(ProxyEvent event) {
		super.prepare(event);
		// Re-applies the stored settings through setProxySettings, which a subclass may override
		// to use the event.
		setProxySettings(event, proxySettings);
	}
	
	@Override
	@SneakyThrows
	public void connect(ProxyEvent event) {
		// Negotiation below runs whether the connection was opened or reused, unless one is
		// already in progress.
		if (!this.isOpen()) {
			super.connect(event);
		} else {
			this.reuse(event);
		}
		if (!this.connecting) {
			this.connecting = true;
			try {
				// Cleared so a reused connection does not keep the flag from an earlier tunnel;
				// the condition below calls super.isProxied directly because the override would
				// hide the proxy once a tunnel exists.
				this.tunnelEstablished = false;
				if (this.shouldConnect(event) && super.isProxied()) {
					ProxyEvent negotiateEvent;
					if ((negotiateEvent = this.overrideEvent) == null) {
						negotiateEvent = event;
					}
					// When the event already has a resolved address, its textual IP replaces the
					// host name in both the CONNECT line and the Host header.
					String remoteHost = event.getHost();
					if (event.getRemoteAddress() != null) {
						remoteHost = event.getRemoteAddress().getHostAddress();
					}
					ByteArrayOutputStream proxyConnectionBuffer;
					// The writer targets an in-memory buffer, whose bytes become the exception
					// payload if negotiation fails.
					HttpRoundTrip roundTrip = new HttpRoundTrip(
							this.engine,
							negotiateEvent,
							null,
							new com.xk72.proxy.io.HttpRequestWriter(proxyConnectionBuffer = new ByteArrayOutputStream()),
							this,
							true,
							true);
					Fields originalRequestHeader = negotiateEvent.getRequestHeader();
					HttpFields connectRequest = new HttpFields();
					// Only these headers are carried over, and each only if present in the
					// original request.
					copyHeader(originalRequestHeader, connectRequest, "Host");
					copyHeader(originalRequestHeader, connectRequest, "User-Agent");
					copyHeader(originalRequestHeader, connectRequest, "Connection");
					copyHeader(originalRequestHeader, connectRequest, "Proxy-Connection");
					copyHeader(originalRequestHeader, connectRequest, "Proxy-Authorization");
					copyHeader(originalRequestHeader, connectRequest, "Pragma");
					copyHeader(originalRequestHeader, connectRequest, "Cache-Control");
					connectRequest.setConnect(remoteHost, event.getPortOrDefault(), event.getProtocolVersion());
					connectRequest.setHost(remoteHost);
					roundTrip.writeRequest(connectRequest, true, false);
					HttpFields connectResponse;
					int responseStatus;
					// getResponseStatus yields -1 when no status line could be parsed, which is
					// treated as the proxy closing without a response.
					if ((responseStatus = (connectResponse = roundTrip.readResponse(true)).getResponseStatus()) != 200) {
						if (responseStatus != -1) {
							boolean hasProxyConnection = connectResponse.get("Proxy-Connection") != null;
							// A 407 goes to authentication only if this CONNECT carried no NTLM or
							// Negotiate credential; otherwise it is relayed as a failure.
							if (responseStatus == 407 && !ProxyAuthenticator.hasNtlmAuthorization(connectRequest)) {
								boolean connectionClose;
								// A Proxy-Connection header decides closing: any value but
								// keep-alive closes; without it, only "Connection: close" does.
								if (hasProxyConnection) {
									connectionClose = !connectResponse.get("Proxy-Connection").equalsIgnoreCase("keep-alive");
								} else {
									connectionClose = connectResponse.get("Connection") != null && connectResponse.get("Connection").equalsIgnoreCase("close");
								}
								// When the handler returns true, connect ends here with
								// tunnelEstablished still false.
								if (roundTrip.handleProxyAuth(connectRequest, connectionClose, hasProxyConnection, connectResponse)) {
									return;
								}
								// A response header left on the event by authentication replaces
								// the original 407 for relaying.
								if (negotiateEvent.getResponseHeader() != null) {
									connectResponse = (HttpFields) negotiateEvent.getResponseHeader();
								}
							}
							// The failed CONNECT is reported to the engine as a request, given the
							// proxy's response, and relayed to the client.
							this.engine.onRequestStart(negotiateEvent);
							this.engine.onRequestParse(negotiateEvent);
							negotiateEvent.setResponseHeader(connectResponse);
							// A true result closes this connection; the exception is thrown either
							// way.
							if (roundTrip.relayResponse(connectRequest, connectResponse, false, hasProxyConnection, false)) {
								this.close();
							}
							throw new ConnectRemoteConnection$ExternalProxyNegotiationException(proxyConnectionBuffer.toByteArray());
						} else {
							throw new IOException("External proxy closed the connection before a response was received");
						}
					}
					this.tunnelEstablished = true;
				}
			} finally {
				// Cleared in finally so an exception or early return does not block negotiation on
				// later connect calls.
				this.connecting = false;
			}
		}
	}

	public void setProxySettings(ProxyEvent event, ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}

	/**
	 * Mapped events tunnel only for lowercase https or wss; unmapped events only when the method
	 * is CONNECT in any case.
	 */
	protected boolean shouldConnect(ProxyEvent event) {
		if (event.isMapped()) {
			return HttpUtils.isSecureProtocol(event.getProtocol());
		} else {
			return event.getMethod().equalsIgnoreCase("CONNECT");
		}
	}
	
	@Override
	public final boolean isProxied() {
		// Once the tunnel is up, this connection reports itself as not proxied.
		if (!super.isProxied() || this.tunnelEstablished) {
			return false;
		}
		return true;
	}
	
	/**
	 * Absent headers, or a null source, are skipped rather than written empty.
	 */
	private static void copyHeader(Fields from, HttpFields to, String name) {
		String value;
		if (from != null && (value = from.getField(name)) != null) {
			to.setField(name, value);
		}
	}
}
