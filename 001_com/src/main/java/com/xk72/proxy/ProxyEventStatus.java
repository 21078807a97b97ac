package com.xk72.proxy;

import lombok.Generated;
import lombok.Getter;

public enum ProxyEventStatus {
    BEFORE(0),
    RECEIVED_REQUEST_FIRST_LINE(5),
    RECEIVED_REQUEST_URL(10),
    RECEIVED_REQUEST_HEADER(20),
    RESOLVING(23),
    CONNECTING(24),
    CONNECTED(25),
    RECEIVING_REQUEST_BODY(30),
    RECEIVED_REQUEST_BODY(40),
    RECEIVED_RESPONSE_HEADER(50),
    RECEIVING_RESPONSE_BODY(60),
    RECEIVED_RESPONSE_BODY(70),
    COMPLETE(80),
    EXCEPTION(90),
    BLOCKED(100);

    @Getter(onMethod_ = @Generated)
    private final int rawValue;

    private ProxyEventStatus(int rawValue) {
        this.rawValue = rawValue;
    }

    public final boolean before(ProxyEventStatus proxyEventStatus) {
        return this.rawValue < proxyEventStatus.rawValue;
    }

    public static ProxyEventStatus fromRawValue(int rawValue) {
        for (ProxyEventStatus proxyEventStatus : ProxyEventStatus.values()) {
            if (proxyEventStatus.rawValue == rawValue) {
                return proxyEventStatus;
            }
        }

        throw new IllegalArgumentException("Invalid ProxyEventStatus rawValue: " + rawValue);
    }
}
