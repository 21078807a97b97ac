/*
 * Captures the parsed ClientHello into a field; later hellos overwrite earlier ones.
 */
package com.xk72.proxy.ssl;

/*pp*/ final class ClientHelloCapture extends FlaggingHandshakeParser {

    /*pp*/ ClientHello clientHello;

    @Override
    protected final void onClientHello(ClientHello clientHello) {
        this.clientHello = clientHello;
    }

}
