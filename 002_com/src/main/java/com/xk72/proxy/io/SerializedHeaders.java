package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Result of "serializing" HTTP headers -- includes the fields/headers
 *  that were serialized and the length (in bytes) of composed HTTP
 *  header data.
 */
@Getter
@RequiredArgsConstructor
public final class SerializedHeaders {
    private final Fields fields;
    /**
     * Number of bytes of header data written, not the number of fields.
     */
    private final int length;
}
