/*
 * Stores the last ClientHello reported, null until one is parsed.
 */
package com.xk72.proxy.ssl;

final class ClientHelloCapture extends ClientHelloParser {
    ClientHello hello;

    @Override
    protected final void onClientHello(ClientHello aClientHello) {
        hello = aClientHello;
    }
}
