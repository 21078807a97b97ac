/*
 * Records in one flag whether any SSL traffic has been seen. Each callback here and each handshake
 * parse sets it, and nothing resets it after the constructor sets it false.
 */
package com.xk72.proxy.ssl;

import lombok.Getter;

public class FlaggingHandshakeParser extends SSLHandshakeParser implements ExtendedSSLListener {

    @Getter
    private boolean seen;
    
    public FlaggingHandshakeParser() {
        super();
        this.seen=false;
    }

    @Override
    protected final void parseHandshake(byte b, byte[] bytes) {
        // The flag is set before parsing, so it stays set even if the base parser throws.
        this.seen = true;
        super.parseHandshake(b, bytes);
    }

    @Override
    public final void onChangeCipherSpec() {
        this.seen = true;
    }

    @Override
    public final void onHandshakeMessage() {
        this.seen = true;
    }

    @Override
    public void onAlert(byte b, byte b1) {
        this.seen = true;
    }

    @Override
    public final void onApplicationData() {
        this.seen = true;
    }

    public final void onHandshakeStart() {
        this.seen = true;
    }

    public final void onClose() {
        this.seen = true;
    }
    
}
