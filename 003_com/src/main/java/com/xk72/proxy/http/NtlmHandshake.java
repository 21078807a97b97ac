/*
 * Immutable pairing of a jcifs NTLM message with a domain string, read through Lombok getters.
 */
package com.xk72.proxy.http;

import jcifs.ntlmssp.NtlmMessage;

import lombok.Getter;

@Getter
public final class NtlmHandshake {
    private final NtlmMessage message;
    private final String domain;

    public NtlmHandshake(NtlmMessage message, String domain) {
        this.message = message;
        this.domain = domain;
    }
}
