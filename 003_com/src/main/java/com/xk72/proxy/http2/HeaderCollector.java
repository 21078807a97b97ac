/*
 * Gathers the name, value and sensitivity triples that the HPACK decoder reports through
 * HeaderListener, then converts the batch into an Http2Fields.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.HeaderListener;

import java.util.ArrayList;
import java.util.List;

final class HeaderCollector implements HeaderListener {
    private final List<Http2PseudoHeaders> headers = new ArrayList<Http2PseudoHeaders>();

    public final void addHeader(final byte[] name, final byte[] value, final boolean sensitive) {
        this.headers.add(new Http2PseudoHeaders(name, value, sensitive));
    }

    /**
     * Converts the entries in arrival order and clears the list in finally, so the next header
     * block starts empty even if conversion throws.
     */
    public final Http2Fields toFields() {
        try {
            final Http2Fields fields = new Http2Fields();
            for (final Http2PseudoHeaders header : this.headers) {
                fields.addField(decodeString(header.name), decodeString(header.value), header.sensitive);
            }
            return fields;
        } finally {
            this.headers.clear();
        }
    }

    /**
     * new String(bytes, 0) maps each byte to a char whose high byte is zero, so bytes are read as
     * ISO-8859-1 rather than UTF-8; null stays null.
     */
    private static String decodeString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, 0);
    }
}
