package com.xk72.proxy.ssl;

import java.io.IOException;

import lombok.Getter;

class SSLSnooper$NotHelloRecordException extends IOException {

    private static final long serialVersionUID = -3030816766498251603L;
    private final @Getter int recordType;
    private final @Getter byte[] record;

    SSLSnooper$NotHelloRecordException(int recordType, byte[] recordBody) {
        this.recordType = recordType;
        this.record = recordBody;
    }
}
