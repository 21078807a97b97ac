/*
 * Maps two-byte TLS cipher suite codes to names. register builds each known suite once, while the
 * class initializes, and stores it in KNOWN under its 16-bit code. of looks a code up there, or
 * else makes a new suite named by its hex code. That name is what getName and toString return.
 */
package com.xk72.proxy.ssl;

import java.util.HashMap;
import java.util.Map;

/**
 * A TLS cipher suite as offered in a ClientHello or chosen in a ServerHello, named with its
 * standard (IANA/JSSE) name when known.
 */
public final class CipherSuite {

    /**
     * Written only by register during class initialization; after that, of only reads it.
     */
    private static final Map<Integer, CipherSuite> KNOWN = new HashMap<>();

    /**
     * The renegotiation-info signalling value; kept enabled beside a selected suite when the client
     * offered it.
     */
    public static final CipherSuite COMPANION_SUITE = register(0x00, 0xFF, "TLS_EMPTY_RENEGOTIATION_INFO_SCSV");

    static {
        // The order of registration doesn't matter for lookup; registering a code a second time
        // would replace the earlier entry.
        register(0x56, 0x00, "TLS_FALLBACK_SCSV");
        register(0x13, 0x01, "TLS_AES_128_GCM_SHA256");
        register(0x13, 0x02, "TLS_AES_256_GCM_SHA384");
        register(0x13, 0x03, "TLS_CHACHA20_POLY1305_SHA256");
        register(0xC0, 0x2B, "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
        register(0xC0, 0x2C, "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
        register(0xC0, 0x2F, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
        register(0xC0, 0x30, "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
        register(0xCC, 0xA8, "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
        register(0xCC, 0xA9, "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256");
        register(0xCC, 0xAA, "TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
        register(0xC0, 0x23, "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
        register(0xC0, 0x24, "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
        register(0xC0, 0x27, "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
        register(0xC0, 0x28, "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
        register(0xC0, 0x09, "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
        register(0xC0, 0x0A, "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
        register(0xC0, 0x13, "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
        register(0xC0, 0x14, "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
        register(0x00, 0x9E, "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
        register(0x00, 0x9F, "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
        register(0x00, 0x67, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
        register(0x00, 0x6B, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
        register(0x00, 0x33, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
        register(0x00, 0x39, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
        register(0x00, 0x9C, "TLS_RSA_WITH_AES_128_GCM_SHA256");
        register(0x00, 0x9D, "TLS_RSA_WITH_AES_256_GCM_SHA384");
        register(0x00, 0x3C, "TLS_RSA_WITH_AES_128_CBC_SHA256");
        register(0x00, 0x3D, "TLS_RSA_WITH_AES_256_CBC_SHA256");
        register(0x00, 0x2F, "TLS_RSA_WITH_AES_128_CBC_SHA");
        register(0x00, 0x35, "TLS_RSA_WITH_AES_256_CBC_SHA");
        // The JSSE name of this suite keeps the SSL_ prefix, so it is registered under that name.
        register(0x00, 0x0A, "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
    }

    private final int code;
    private final String name;

    /**
     * Instances are made only by register and by of.
     */
    private CipherSuite(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

    private static CipherSuite register(final int first, final int second, final String name) {
        // The code joins the two bytes high first; for example, 0xC0 and 0x2F give 0xC02F.
        final CipherSuite suite = new CipherSuite((first << 8) | second, name);
        KNOWN.put(suite.code, suite);
        return suite;
    }

    /**
     * The suite with the two code bytes given; an unknown one is named by its code, such as
     * "0x1A2B".
     */
    public static CipherSuite of(final int first, final int second) {
        // Masking lets callers pass signed bytes; for example, (byte) 0xC0, which is -64, becomes
        // 0xC0.
        final int code = ((first & 0xFF) << 8) | (second & 0xFF);
        final CipherSuite known = KNOWN.get(code);
        // Unknown codes are not added to KNOWN, so each call makes a new object. Since equals is
        // not overridden, two such objects are distinct.
        return known != null ? known : new CipherSuite(code, String.format("0x%04X", code));
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
