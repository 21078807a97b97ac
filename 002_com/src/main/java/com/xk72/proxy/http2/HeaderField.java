/*
 * Holds one decoded header as raw name and value bytes plus its HPACK sensitivity flag, and
 * supplies US-ASCII byte forms of the HTTP/2 pseudo-header names and of the cookie name.
 */
package com.xk72.proxy.http2;

import java.nio.charset.Charset;

public final class HeaderField {
    public static final Charset ASCII = Charset.forName("US-ASCII");
    public static final byte[] METHOD_NAME = ":method".getBytes(ASCII);
    public static final byte[] SCHEME_NAME = ":scheme".getBytes(ASCII);
    public static final byte[] AUTHORITY_NAME = ":authority".getBytes(ASCII);
    public static final byte[] PATH_NAME = ":path".getBytes(ASCII);
    public static final byte[] STATUS_NAME = ":status".getBytes(ASCII);
    static {
        "host".getBytes(ASCII);
    }
    public static final byte[] COOKIE_NAME = "cookie".getBytes(ASCII);

    public byte[] name;
    public byte[] value;
    public boolean sensitive;

    /**
     * The arrays are stored as given, and every field is public and mutable.
     */
    public HeaderField(byte[] name, byte[] value, boolean sensitive) {
        this.name = name;
        this.value = value;
        this.sensitive = sensitive;
    }
}
