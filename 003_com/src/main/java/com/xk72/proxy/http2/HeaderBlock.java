/*
 * Immutable pairing of decoded HTTP/2 fields with a boolean flag, both read through getters.
 */
package com.xk72.proxy.http2;

import lombok.Getter;

public final class HeaderBlock {
    @Getter
    private final Http2Fields fields;
    @Getter
    private final boolean flag;

    public HeaderBlock(final Http2Fields fields, final boolean flag) {
        this.fields = fields;
        this.flag = flag;
    }

}
