package com.xk72.proxy.io;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2Fields;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes strings and headers to the supplied OutputStream.  Writing
 * headers returns the fields written and the length written to the
 * underlying stream.
 */
public class HttpHeaderWriter extends FilterOutputStream {

    public HttpHeaderWriter(OutputStream out) {
        super(out);
    }

    public void writeString(String str) throws IOException {
        // getBytes() uses the platform default charset.
        out.write(str.getBytes());
    }

    /**
     * Returns the fields actually written. For HTTP/2 input these are the converted HTTP/1 fields,
     * together with their length in bytes.
     */
    public SerializedHeaders writeHeaders(Fields fields, boolean shouldPrune) throws IOException {
        // HTTP/2 fields are converted to HTTP/1 fields before writing
        Fields prunedFields = (fields instanceof Http2Fields)
                ? ((Http2Fields) fields).toHttpFields()
                : fields;
        byte[] fieldsData = prunedFields.toByteArray();
        out.write(fieldsData);
        return new SerializedHeaders(prunedFields, fieldsData.length);
    }

    public void finishBody() {
        // Does nothing here; subclasses may override
    }

    /**
     * Passes the whole range in one call, where FilterOutputStream would write byte by byte.
     */
    public void write(byte buffer[], int offset, int length) throws IOException {
        out.write(buffer, offset, length);
    }
}
