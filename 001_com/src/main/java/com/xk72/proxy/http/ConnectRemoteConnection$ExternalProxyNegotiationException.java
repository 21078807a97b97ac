/*
 * Exception raised when CONNECT negotiation with an upstream proxy fails, carrying the bytes
 * collected in the negotiation buffer.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ConnectRemoteConnection$ExternalProxyNegotiationException extends ProxyException {
	private static final long serialVersionUID = -3097324690314584801L;
	private final byte[] buffer;
}
