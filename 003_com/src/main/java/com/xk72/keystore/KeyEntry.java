/*
 * Bundles an alias with its certificate, private key and certificate chain in final fields set
 * once by the constructor and read through Lombok-generated getters; null values are accepted as
 * given.
 */
package com.xk72.keystore;

import java.security.Key;
import java.security.cert.Certificate;

import lombok.Getter;

/**
 * An alias with a certificate, its key and its certificate chain.
 */
@Getter
public class KeyEntry {
    private final String alias;
    private final Certificate certificate;
    private final Key privateKey;
    private final Certificate[] certificateChain;

    public KeyEntry(String alias, Certificate certificate, Key privateKey, Certificate[] certificateChain) {
        this.alias = alias;
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
    }
}
