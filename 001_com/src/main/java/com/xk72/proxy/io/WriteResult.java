/*
 * Returned by HttpRequestWriter.writeFields: the fields actually written, which may be an HTTP/1.1
 * rebuild, and their byte length.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import lombok.Getter;

public final class WriteResult
{

    @Getter
    private final Fields fields;
    @Getter
    private final int byteCount;

    public WriteResult(Fields fields, int byteCount) {
        this.fields = fields;
        this.byteCount = byteCount;
    }

}
