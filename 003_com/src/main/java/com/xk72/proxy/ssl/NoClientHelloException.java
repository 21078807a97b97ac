package com.xk72.proxy.ssl;

import java.io.IOException;

/**
 * The client's stream ended, or stopped being TLS, before a ClientHello was read.
 */
public class NoClientHelloException extends IOException {

    private static final long serialVersionUID = 1L;

    public NoClientHelloException() {
        super("No TLS ClientHello received");
    }
}
