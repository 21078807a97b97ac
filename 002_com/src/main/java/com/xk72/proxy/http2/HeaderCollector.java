/*
 * Gathers the header name and value bytes that the HPACK decoder reports, then turns the gathered
 * headers into one Http2Fields set when the header block is done.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.HeaderListener;

import java.util.ArrayList;
import java.util.List;

final class HeaderCollector implements HeaderListener {
    private final List<HeaderField> entries = new ArrayList<>();

    public final void addHeader(byte[] name, byte[] value, boolean sensitive) {
        this.entries.add(new HeaderField(name, value, sensitive));
    }

    public final Http2Fields toFields() {
        try {
            Http2Fields fields = new Http2Fields();
            for (HeaderField header : this.entries) {
                fields.addField(bytesToString(header.name), bytesToString(header.value), header.sensitive);
            }
            return fields;
        } finally {
            // Clearing in finally empties the list for the next header block, even if the
            // conversion throws.
            this.entries.clear();
        }
    }

    private static String bytesToString(byte[] bytes) {
        // The hibyte constructor maps each byte to the char of the same value (0–255), so no
        // charset decoding takes place; null stays null.
        return bytes == null ? null : new String(bytes, 0);
    }
}
