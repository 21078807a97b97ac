/*
 * Static table of TLS alert descriptions, each with its code, name and explanatory text, searched
 * linearly by name or by code. describeHandshakeFailure calls findByName with the alert name taken
 * from an SSL handshake exception message, then records the matching code on the event.
 */
package com.xk72.proxy.ssl;

public final class TlsAlerts {

    /**
     * Entries reuse CipherSuiteInfo to hold code, name and text. Codes are unique and ascending,
     * and the text of each _RESERVED name says it must not be sent.
     */
    private static final CipherSuiteInfo[] alerts = new CipherSuiteInfo[] {
        new CipherSuiteInfo((byte) 0, "close_notify", ""),
        new CipherSuiteInfo((byte) 10, "unexpected_message", "An inappropriate message was received"),
        new CipherSuiteInfo((byte) 20, "bad_record_mac", "A record was received with an incorrect MAC or the TLSCiphertext was padded incorrectly"),
        new CipherSuiteInfo((byte) 21, "decryption_failed_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new CipherSuiteInfo((byte) 22, "record_overflow", "A TLSCiphertext record exceeded the maximum allowed size"),
        new CipherSuiteInfo((byte) 30, "decompression_failure", "The decompression function received improper input"),
        new CipherSuiteInfo((byte) 40, "handshake_failure", "Unable to negotiate an acceptable set of security parameters, this probably means there are no cipher suites in common"),
        new CipherSuiteInfo((byte) 41, "no_certificate_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new CipherSuiteInfo((byte) 42, "bad_certificate", "The certificate was corrupt, had the wrong name, or was otherwise not acceptable"),
        new CipherSuiteInfo((byte) 43, "unsupported_certificate", "The certificate was not of a supported type"),
        new CipherSuiteInfo((byte) 44, "certificate_revoked", "The certificate has been revoked"),
        new CipherSuiteInfo((byte) 45, "certificate_expired", "The certificate is not currently valid"),
        new CipherSuiteInfo((byte) 46, "certificate_unknown", "An unknown issue occurred processing the certificate"),
        new CipherSuiteInfo((byte) 47, "illegal_parameter", "A field in the handshake was outside of the valid range"),
        new CipherSuiteInfo((byte) 48, "unknown_ca", "CA certificate could not be matched with a known, trusted CA"),
        new CipherSuiteInfo((byte) 49, "access_denied", "When access control was applied the certificate was rejected"),
        new CipherSuiteInfo((byte) 50, "decode_error", "A message could not be decoded because some field was out of range"),
        new CipherSuiteInfo((byte) 51, "decrypt_error", "A handshake cryptographic operation failed"),
        new CipherSuiteInfo((byte) 60, "export_restriction_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
        new CipherSuiteInfo((byte) 70, "protocol_version", "The TLS protocol version proposed by the client is not supported by the server"),
        new CipherSuiteInfo((byte) 71, "insufficient_security", "The server requires cipher suites more secure than those proposed by the client"),
        new CipherSuiteInfo((byte) 80, "internal_error", "An internal error occurred while processing"),
        new CipherSuiteInfo((byte) 90, "user_canceled", "The handshake was canceled for some reason unrelated to a protocol failure"),
        new CipherSuiteInfo((byte) 100, "no_renegotiation", "Request for renegotiation rejected"),
        new CipherSuiteInfo((byte) 110, "unsupported_extension", "The extended server hello contained an extension not supported by the client")
    };

    /**
     * Linear scan with case-sensitive exact equality that returns the first match or null. For
     * example, certificate_expired returns the code 45 entry, CERTIFICATE_EXPIRED returns null,
     * and a null name matches nothing.
     */
    public static CipherSuiteInfo findByName(final String name) {
        for (final CipherSuiteInfo a : TlsAlerts.alerts) {
            if (a.name.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Compares signed byte codes. Since codes are unique, any match is the only one, and an
     * unlisted code such as 1 returns null.
     */
    public static CipherSuiteInfo findByCode(final byte code) {
        for (final CipherSuiteInfo c : TlsAlerts.alerts) {
            if (c.code == code) {
                return c;
            }
        }
        return null;
    }

}
