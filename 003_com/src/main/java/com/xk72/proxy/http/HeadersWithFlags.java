/*
 * Immutable bundle of a header block with two flags: whether to close the connection and whether
 * the proxy connection header applies.
 */
package com.xk72.proxy.http;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public final class HeadersWithFlags {

    private final HttpFields headers;

    private final boolean closeConnection;

    private final boolean proxyConnection;

}
