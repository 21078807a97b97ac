/*
 * Looks up TLS alerts in a fixed table, either by name or by one-byte code. Both lookups scan the
 * table in order, return the first match, and return null when nothing matches.
 */
package com.xk72.proxy.ssl;

public final class TlsAlertRegistry {
   
    /**
     * Codes are written in hex, so 0x28 (40) is handshake_failure. close_notify has an empty
     * message, and the three RESERVED entries carry a must-not-be-sent note instead of a
     * description.
     */
    private static final TlsAlert[] ALERTS = {
        new TlsAlert((byte)0x00, "close_notify",        ""),
        new TlsAlert((byte)0x0A, "unexpected_message",  "An inappropriate message was received"),
        new TlsAlert((byte)0x14, "bad_record_mac",      "A record was received with an incorrect MAC or the TLSCiphertext was padded incorrectly"),
        new TlsAlert((byte)0x15, "decryption_failed_RESERVED",      "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new TlsAlert((byte)0x16, "record_overflow",     "A TLSCiphertext record exceeded the maximum allowed size"),
        new TlsAlert((byte)0x1E, "decompression_failure",      "The decompression function received improper input"),
        new TlsAlert((byte)0x28, "handshake_failure",      "Unable to negotiate an acceptable set of security parameters, this probably means there are no cipher suites in common"),
        new TlsAlert((byte)0x29, "no_certificate_RESERVED",      "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new TlsAlert((byte)0x2A, "bad_certificate",     "The certificate was corrupt, had the wrong name, or was otherwise not acceptable"),
        new TlsAlert((byte)0x2B, "unsupported_certificate",      "The certificate was not of a supported type"),
        new TlsAlert((byte)0x2C, "certificate_revoked",      "The certificate has been revoked"),
        new TlsAlert((byte)0x2D, "certificate_expired",      "The certificate is not currently valid"),
        new TlsAlert((byte)0x2E, "certificate_unknown",      "An unknown issue occurred processing the certificate"),
        new TlsAlert((byte)0x2F, "illegal_parameter",   "A field in the handshake was outside of the valid range"),
        new TlsAlert((byte)0x30, "unknown_ca",      "CA certificate could not be matched with a known, trusted CA"),
        new TlsAlert((byte)0x31, "access_denied",       "When access control was applied the certificate was rejected"),
        new TlsAlert((byte)0x32, "decode_error",        "A message could not be decoded because some field was out of range"),
        new TlsAlert((byte)0x33, "decrypt_error",       "A handshake cryptographic operation failed"),
        new TlsAlert((byte)0x3C, "export_restriction_RESERVED",      "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new TlsAlert((byte)0x46, "protocol_version",    "The TLS protocol version proposed by the client is not supported by the server"),
        new TlsAlert((byte)0x47, "insufficient_security",    "The server requires cipher suites more secure than those proposed by the client"),
        new TlsAlert((byte)0x50, "internal_error",      "An internal error occurred while processing"),
        new TlsAlert((byte)0x5A, "user_canceled",       "The handshake was canceled for some reason unrelated to a protocol failure"),
        new TlsAlert((byte)0x64, "no_renegotiation",    "Request for renegotiation rejected"),
        new TlsAlert((byte)0x6E, "unsupported_extension",   "The extended server hello contained an extension not supported by the client"),
    };

    /**
     * The match is exact and case-sensitive. "handshake_failure" finds the 0x28 entry, but
     * "Handshake_Failure" returns null. A null name equals no entry's name, so it also returns
     * null.
     */
    public static TlsAlert findByName(String name) {                
        for(TlsAlert a: ALERTS) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }
    
    /**
     * Compares signed bytes. Every code in the table is below 0x80, so a byte with a negative
     * value never matches and yields null. Callers holding an int from a stream read must cast it
     * to byte first; for example, findByCode((byte)0x2D) gives certificate_expired.
     */
    public static TlsAlert findByCode(byte code) {                
        for(TlsAlert a: ALERTS) {
            if (a.code == code) {
                return a;
            }
        }
        return null;
    }
}
