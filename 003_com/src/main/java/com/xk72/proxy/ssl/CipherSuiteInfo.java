package com.xk72.proxy.ssl;

/**
 * One entry of a TLS code table: the code, its name and a description.
 */
public final class CipherSuiteInfo {

    public final byte code;
    public final String name;
    public final String alias;

    public CipherSuiteInfo(final byte code, final String name, final String alias) {
        this.code = code;
        this.name = name;
        this.alias = alias;
    }
}
