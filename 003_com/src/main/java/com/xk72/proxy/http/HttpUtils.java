/*
 * Static HTTP helpers: which methods carry a request body (POST and PUT only), default ports per
 * protocol, and which protocols are secure.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

public final class HttpUtils {

    public static boolean hasRequestBody(String method) {
        return "POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method);
    }

    /**
     * Case-insensitive match: http and ws give 80, https and wss give 443, and anything else
     * throws.
     */
    public static int defaultPort(String protocol) throws UnsupportedProtocolException {
        if ("http".equalsIgnoreCase(protocol) || "ws".equalsIgnoreCase(protocol)) return 80;
        else if ("https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol)) return 443;
        else throw new UnsupportedProtocolException(protocol);
    }

    public static boolean isDefaultPort(int port,String protocol) {
        try {
            return port == defaultPort(protocol);
        } catch (UnsupportedProtocolException ex) {
            // An unknown protocol never counts as having a default port.
            return false;
        }
    }

    /**
     * Unlike defaultPort this match is case-sensitive, so "HTTPS" gives false.
     */
    public static boolean isSecureProtocol(String protocol) {
        return "https".equals(protocol) || "wss".equals(protocol);
    }

    /**
     * The protocol is none of http, https, ws and wss.
     */
    public static class UnsupportedProtocolException extends ProxyException {

        private static final long serialVersionUID = 1L;

        public UnsupportedProtocolException(String protocol) {
            super("Unsupported protocol: " + protocol);
        }
    }

}
