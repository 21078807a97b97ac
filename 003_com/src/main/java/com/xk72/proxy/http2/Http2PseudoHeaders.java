package com.xk72.proxy.http2;

import java.nio.charset.Charset;

/**
 * Holds one header field as raw bytes, plus shared byte constants for header names.
 */
public final class Http2PseudoHeaders {

    /**
     * The charset is US-ASCII. All header names below are plain ASCII.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("US-ASCII");

    /**
     * Represents the {@code :method} pseudo-header.
     */
    public static final byte[] METHOD = ":method".getBytes(UTF8_CHARSET);

    /**
     * Represents the {@code :scheme} pseudo-header.
     */
    public static final byte[] SCHEME = ":scheme".getBytes(UTF8_CHARSET);

    /**
     * Represents the {@code :authority} pseudo-header.
     */
    public static final byte[] AUTHORITY = ":authority".getBytes(UTF8_CHARSET);

    /**
     * Represents the {@code :path} pseudo-header.
     */
    public static final byte[] PATH = ":path".getBytes(UTF8_CHARSET);

    /**
     * Represents the {@code :status} pseudo-header.
     */
    public static final byte[] STATUS = ":status".getBytes(UTF8_CHARSET);

    /**
     * Represents the {@code cookie} header.
     */
    public static final byte[] COOKIE;

    public byte[] name;
    public byte[] value;
    public boolean sensitive;

    static {
        "host".getBytes(UTF8_CHARSET);
        COOKIE = "cookie".getBytes(UTF8_CHARSET);
    }

    /**
     * The arrays are stored by reference, and the fields stay publicly mutable.
     */
    public Http2PseudoHeaders(byte[] name, byte[] value, boolean sensitive) {
        this.name = name;
        this.value = value;
        this.sensitive = sensitive;
    }

}
